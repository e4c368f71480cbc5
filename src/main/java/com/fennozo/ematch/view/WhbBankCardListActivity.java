/*
 * Shows the logged-in user's bound cards and lets the user switch the bound card, delete cards or
 * add one. Each server call runs on a worker thread that posts its outcome to handler, which
 * updates the list, shows toasts and closes the loading dialog pd. Tapping a row asks for
 * confirmation and then calls changeBankCard. On success the tapped card is returned to the caller
 * with RESULT_OK. The edit button toggles the adapter's edit state and turns row taps off. Cards
 * added in WhbAddUniCardActivity come back through onActivityResult and are appended to the local
 * list.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.adapter.BankCardListAdapter;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.service.TTGService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;

import java.util.ArrayList;

/**
 * 编辑银行卡
 * 
 */
public class WhbBankCardListActivity extends Activity {

	private ListView cardList;
	private ProgressBar progressBar;
	private BankCardListAdapter adapter;
	private Button editBankCardBtn;
	private SharedPreferences shared;
	private String uid;
	private String mobile;
	/**
	 * Filled by the worker in getUserCardList and stays null when that load failed. The handler
	 * uses this to tell a failed first load from a later failure.
	 */
	private ArrayList<UserCard> userCards;
	private Dialog pd;
	/**
	 * Id of the card chosen for deletion, written in toDeleteCard and read by the deleteCard
	 * worker.
	 */
	private String ucid = "";

	/**
	 * Stays -1 until a row is tapped; goBackResult reads it.
	 */
	private int changePostion = -1; // 点击改变所绑定的银行卡的位置
	private int delIntex = -1; // 要删除银行卡的位置

	/**
	 * Card returned by the add screen, set in onActivityResult before ADD_CARD_HANDLER is posted.
	 */
	private UserCard userCard;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(MR.getIdByLayoutName(context, "whb_bank_card_list"));
		setupView();
		// Order matters here: setupView loads the preferences that setValue reads the ids from,
		// and the load in getUserCardList needs uid.
		setValue();
		getUserCardList();
	}

	private void setupView() {
		cardList = (ListView) findViewById(MR.getIdByIdName(context, "cardList"));
		shared = super.getSharedPreferences("ematch_shared",
				Activity.MODE_PRIVATE);
		editBankCardBtn = (Button) findViewById(MR.getIdByIdName(context,
				"editBankCard"));
		progressBar = (ProgressBar) findViewById(MR.getIdByIdName(context,
				"progressBar"));
	}

	private void setValue() {
		// Both default to an empty string when nothing is stored. uid is used to load cards and
		// mobile to change them.
		uid = shared.getString("loginUserId", "");
		mobile = shared.getString("loginUsername", "");
		cardList.setOnItemClickListener(listItemListener);
	}

	private void getUserCardList() {
		// GET_HANDLER or TIME_OUT_HANDLER hides the bar again, whichever one the worker posts.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				userCards = TTGService.getUserCards(uid); // 根据用户ID获取所有绑定的银行卡
				// An empty list is not treated as a failure. It goes to GET_HANDLER, which hides
				// the list.
				if (userCards == null) {
					handler.sendMessage(handler.obtainMessage(
							ConstantUtil.TIME_OUT_HANDLER, null));
				} else {
					handler.sendEmptyMessage(ConstantUtil.GET_HANDLER); // 刷新列表
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread and receives every worker result: TIME_OUT_HANDLER when a service
	 * returned null, GET_HANDLER after loading, DELETE_CARD_HANDLER after deleting and
	 * OTHER_HANDLER1 after changing. ADD_CARD_HANDLER is sent by onActivityResult.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This case is shared by loading, changing and deleting. The list is hidden only when
			// the cards never loaded; after a failed change or delete it stays.
			case ConstantUtil.TIME_OUT_HANDLER: // 连接超时
				if (pd != null) {
					pd.dismiss();
				}
				progressBar.setVisibility(View.GONE);
				if (userCards == null) {
					cardList.setVisibility(View.GONE);
				}
				AlertMsg.ToastLong(WhbBankCardListActivity.this,
						MR.getStringByName(context, "whb_link_server_timeout"));
				break;
			case ConstantUtil.ADD_CARD_HANDLER: // 增加银联标准卡完成
				if (userCard != null) {
					// The new card is appended to the local list instead of reloading the whole
					// list from the server. If the first load failed, the list starts empty here.
					if (userCards == null) {
						userCards = new ArrayList<UserCard>();
						// Runs the GET_HANDLER case directly so an adapter exists over the new
						// empty list before the card is added.
						handleMessage(obtainMessage(ConstantUtil.GET_HANDLER));
					}
					userCards.add(userCard);
					cardList.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case ConstantUtil.GET_HANDLER: // 刷新列表
				progressBar.setVisibility(View.GONE);
				if (!ValidateUtil.isEmpty(userCards)) {
					cardList.setVisibility(View.VISIBLE);
				} else {
					cardList.setVisibility(View.GONE);
				}
				// A new adapter is built on each load over the same userCards list, so later adds
				// and deletes only need notifyDataSetChanged.
				adapter = new BankCardListAdapter(WhbBankCardListActivity.this,
						userCards);
				cardList.setAdapter(adapter);
				// The edit button gets its listener only here, after an adapter exists, because
				// editBankCard and finishEditCard both use the adapter.
				editBankCardBtn.setOnClickListener(toEditCardListener);
				break;
			case ConstantUtil.DELETE_CARD_HANDLER: // 删除完银行卡
				String res = (String) msg.obj;
				if (pd != null) {
					pd.dismiss();
				}
				if ("success".equals(res)) { // 删除成功
					// delIntex is an int, so this removes by position; for example, delIntex 2
					// removes the third card. The list changes only after the server replies
					// success.
					userCards.remove(delIntex);
					adapter.notifyDataSetChanged();
					AlertMsg.ToastLong(WhbBankCardListActivity.this,
							MR.getStringByName(context, "whb_delete_success"));
				} else {
					AlertMsg.ToastLong(WhbBankCardListActivity.this,
							MR.getStringByName(context, "whb_delete_fail"));
				}
				break;
			case ConstantUtil.OTHER_HANDLER1: // 变更卡完成
				String result = (String) msg.obj;
				if (pd != null) {
					pd.dismiss();
				}
				if ("success".equals(result)) { // 变更成功
					AlertMsg.ToastLong(WhbBankCardListActivity.this,
							MR.getStringByName(context, "whb_change_card_success"));
					goBackResult();
				} else {
					AlertMsg.ToastLong(WhbBankCardListActivity.this,
							MR.getStringByName(context, "whb_change_card_fail"));
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, not resultCode. data is null when the add screen
		// simply finishes, as its back does, so a card is added only when that screen set a
		// result.
		switch (requestCode) {
		case ConstantUtil.RESULT_CODE_ADDCARD: // 增加银联标准卡
			if (data != null) {
				userCard = (UserCard) data.getSerializableExtra("userCard");
				handler.sendEmptyMessage(ConstantUtil.ADD_CARD_HANDLER);
			}
			break;
		}
	}

	View.OnClickListener toEditCardListener = new View.OnClickListener() {
		public void onClick(View v) {
			editBankCard();
		}
	};

	View.OnClickListener toFinishEditCardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishEditCard();
		}
	};

	AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			changePostion = position;
			// The tapped card is compared with the current card in SystemConfig, and tapping the
			// card that is already current does nothing. If the current ucid is null, the dialog
			// is always shown.
			final String currUcid = SystemConfig.currentUserCard.getUcid();
			final String newUcid = userCards.get(changePostion).getUcid();
			if (currUcid != null && currUcid.equals(newUcid)) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WhbBankCardListActivity.this);
			builder.setTitle(MR.getStringByName(context, "whb_tip_title"));
			builder.setMessage(MR.getStringByName(context, "whb_bank_tip_message"));
			builder.setNegativeButton(MR.getStringByName(context, "whb_cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(MR.getStringByName(context, "whb_ok"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Both ucids were captured when the row was tapped, so the request
							// uses them even if the list changes while the dialog is open.
							changeCard(currUcid, newUcid);
						}

					});
			builder.create().show();

		}
	};

	private void editBankCard() {
		// While editing, row taps are turned off so that tapping a row cannot start a card change.
		// finishEditCard restores the row listener and the edit label.
		adapter.setEditStatus(true);
		editBankCardBtn.setOnClickListener(toFinishEditCardListener);
		cardList.setOnItemClickListener(null);
		editBankCardBtn.setText(MR.getStringByName(context, "whb_finished"));
		adapter.notifyDataSetChanged();
	}

	private void finishEditCard() {
		adapter.setEditStatus(false);
		editBankCardBtn.setText(MR.getStringByName(context, "whb_edit_card"));
		adapter.notifyDataSetChanged();
		editBankCardBtn.setOnClickListener(toEditCardListener);
		cardList.setOnItemClickListener(listItemListener);
	}

	// 跳转到添加银联标准卡界面
	public void addBankCard(View v) {
		Intent intent = new Intent(WhbBankCardListActivity.this,
				WhbAddUniCardActivity.class);
		intent.putExtra("selectStatus", "N"); // 把 选的标志带过去
		// RESULT_CODE_ADDCARD must match the case in onActivityResult. The add screen passes
		// selectStatus N on to addUserUniCard.
		startActivityForResult(intent, ConstantUtil.RESULT_CODE_ADDCARD);
	}

	/**
	 * Shows the loading dialog and calls changeBankCard with the old ucid, the new ucid and the
	 * stored mobile. A null reply goes to TIME_OUT_HANDLER, which keeps the list visible. Any
	 * other reply goes to OTHER_HANDLER1, where only success closes the screen.
	 */
	private void changeCard(final String currUcid, final String newUcid) {
		pd = DialogUtil.createLoadingDialog(this,
				MR.getStringByName(context, "whb_changing_cards"), false);
		pd.show();
		new Thread() {
			public void run() {
				String res = KclzService
						.changeBankCard(currUcid, newUcid, mobile); // 变更绑定的银行卡
				if (res == null) {
					handler.sendEmptyMessage(ConstantUtil.TIME_OUT_HANDLER);
				} else {
					handler.sendMessage(handler.obtainMessage(
							ConstantUtil.OTHER_HANDLER1, res));
				}
			}
		}.start();
	}

	/**
	 * 删除银行卡
	 * 
	 * @param v
	 */
	public void toDeleteCard(View v) {
		// The clicked view's id is used as the row index into userCards.
		delIntex = v.getId();
		// The ucid is kept for the worker thread. delIntex is kept for DELETE_CARD_HANDLER, which
		// removes that row only after the server answers success.
		ucid = userCards.get(delIntex).getUcid();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(MR.getStringByName(context, "whb_tip_title"));
		builder.setMessage(MR.getStringByName(context, "whb_del_card_tip_message"));
		builder.setNegativeButton(MR.getStringByName(context, "whb_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(MR.getStringByName(context, "whb_ok"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteCard();
					}

				});
		builder.create().show();
	}
	
	/**
	 * The worker reads the ucid set by toDeleteCard. A null reply becomes TIME_OUT_HANDLER, and
	 * any other reply becomes DELETE_CARD_HANDLER, where only the text success counts as deleted.
	 */
	private void deleteCard() {
		pd = DialogUtil.createLoadingDialog(this, MR.getStringByName(context, 
				"whb_deleting_cards"), false);
		pd.show();
		new Thread() {
			public void run() {
				String res = TTGService.delUserCard(ucid); // 删除银行卡
				if (res == null) {
					handler.sendEmptyMessage(ConstantUtil.TIME_OUT_HANDLER);
				} else {
					handler.sendMessage(handler.obtainMessage(
							ConstantUtil.DELETE_CARD_HANDLER, res));
				}
			}
		}.start();
    }

	/**
	 * Finishes without a result, so the caller gets RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}

	private void goBackResult() {
		Intent intent = new Intent();
		// Returns the card tapped in listItemListener. changePostion is set before the change
		// dialog opens, and this runs only after OTHER_HANDLER1 reports success.
		intent.putExtra("userCard", userCards.get(changePostion));
		setResult(RESULT_OK, intent);
		finish();
	}

}
