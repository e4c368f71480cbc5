/*
 * Lets the user bind a card by typing its number. A watcher enables the add button once the number
 * is long enough. addUniCard then sends the number, the logged-in user id and the selectStatus
 * extra to KclzService.addUserUniCard on a worker thread. handler receives the reply on the main
 * thread, closes the loading dialog, turns failure replies into toasts and otherwise parses the
 * reply into a UserCard. On success the card goes back to the caller as the userCard extra with
 * RESULT_OK, and the screen closes.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.ValidateUtil;

/**
 * 增加银联标准卡
 * 
 */
public class WhbAddUniCardActivity extends Activity {

	private EditText cardNoEditText;
	private Button addUniCardBtn;
	private SharedPreferences shared;
	private String uid;
	private Dialog pd;
	/**
	 * Replaced by the card parsed from the server reply. goBackResult puts it in the result
	 * intent, where the list screen reads it with getSerializableExtra.
	 */
	private UserCard userCard = new UserCard();
	/**
	 * Stays null when the intent has no extras, and is still passed to addUserUniCard.
	 */
	private String selectStatus;
	private TextView mClickableText;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(MR.getIdByLayoutName(context, "whb_add_unicard"));
		setupView();
		// setValue must run after setupView because it attaches the watcher to cardNoEditText,
		// which setupView looks up.
		setValue();
	}

	private void setupView() {
		cardNoEditText = (EditText) findViewById(MR.getIdByIdName(context,
				"cardNoEditText"));
		addUniCardBtn = (Button) findViewById(MR.getIdByIdName(context,
				"addUniCardBtn"));

		mClickableText = (TextView) findViewById(MR.getIdByIdName(context,
				"linkMoreContent"));
		mClickableText.setText(getClickableSpan());
		mClickableText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setValue() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectStatus = bundle.getString("selectStatus");
		}
		shared = super.getSharedPreferences("ematch_shared",
				Activity.MODE_PRIVATE);
		// Falls back to an empty string when no user is stored, and that empty id is still sent
		// with the request.
		uid = shared.getString("loginUserId", "");
		cardNoEditText.addTextChangedListener(new ContentNumListener());
	}

	class ContentNumListener implements TextWatcher {

		/**
		 * Runs after every edit. More than 14 characters enables the button and gives it the
		 * active style. For example, 14 digits leave it grey and disabled, a 15th digit enables
		 * it, and deleting back to 14 disables it again.
		 */
		public void afterTextChanged(Editable s) {
			int number = s.length();
			if (number > 14) {
				addUniCardBtn.setBackgroundResource(MR.getIdByDrawableName(
						context, "whb_change_btn_style"));
				addUniCardBtn.setEnabled(true);
			} else {
				addUniCardBtn.setBackgroundResource(MR.getIdByDrawableName(
						context, "whb_change_btn_grey"));
				addUniCardBtn.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	public void addUniCard(View v) {
		// Only an empty field is rejected here. The minimum length is enforced by the button state
		// alone.
		if (ValidateUtil.isEmpty(cardNoEditText.getText().toString())) {
			AlertMsg.ToastLong(this, MR.getStringByName(context, 
					"whb_add_uni_card_null_tip"));
			return;
		}
		collapseSoftInputMethod();
		// Both handler cases dismiss pd, so the dialog stays up until the worker posts its
		// outcome.
		pd = DialogUtil.createLoadingDialog(this, MR.getStringByName(context, 
				"whb_adding_uni_card"), false);
		pd.show();

		// The service call runs off the UI thread. Its outcome comes back through handler: TIME_OUT_HANDLER
		// when the service returned null, ADD_CARD_HANDLER carrying the reply text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = KclzService.addUserUniCard(uid, cardNoEditText
						.getText().toString(), selectStatus);
				if (res == null) {
					handler.sendMessage(handler.obtainMessage(
							ConstantUtil.TIME_OUT_HANDLER, null));
				} else {
					handler.sendMessage(handler.obtainMessage(
							ConstantUtil.ADD_CARD_HANDLER, res));
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String res;
			switch (msg.what) {
			case ConstantUtil.TIME_OUT_HANDLER: // 连接超时
				if (pd != null) {
					pd.dismiss();
				}
				AlertMsg.ToastLong(WhbAddUniCardActivity.this, MR.getStringByName(context, 
						"whb_link_server_timeout"));
				break;
			case ConstantUtil.ADD_CARD_HANDLER:
				if (pd != null) {
					pd.dismiss();
				}
				res = (String) msg.obj;
				// The reply is checked against two fixed failure words before any parsing. Any
				// other text is handed to getUserCardFromXml.
				if ("fail".equals(res)) { // 添加失败
					AlertMsg.ToastLong(WhbAddUniCardActivity.this,
							MR.getStringByName(context, "whb_add_uni_card_fail"));
					return;
				} else if ("varifyFail".equals(res)) { // 验证银行卡信息失败
					AlertMsg.ToastLong(WhbAddUniCardActivity.this,
							MR.getStringByName(context, "whb_varify_fail"));
					return;
				}
				userCard = KclzService.getUserCardFromXml(res);
				// A reply that parses to null shows the same add-failure toast as the fail word.
				if (userCard == null) { // 添加失败
					AlertMsg.ToastLong(WhbAddUniCardActivity.this,
							MR.getStringByName(context, "whb_add_uni_card_fail"));
					return;
				}
				AlertMsg.ToastLong(WhbAddUniCardActivity.this,
						MR.getStringByName(context, "whb_add_uni_card_success"));
				// Reached only when parsing produced a card, so the result intent never carries a
				// null userCard.
				goBackResult();
				break;
			}
		}
	};

	private void goBackResult() {
		Intent intent = new Intent();
		intent.putExtra("userCard", userCard);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cardNoEditText.getWindowToken(), 0);
	}

	/**
	 * Finishes without setting a result, so the caller gets RESULT_CANCELED and a null data
	 * intent.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Builds the tip text with its tail, from offset 36 to the end, drawn in whb_blue and made
	 * clickable to open WhbWebViewActivity. The whb_add_card_tip string needs at least 36
	 * characters, or setSpan throws. setupView installs LinkMovementMethod so that taps on the
	 * span reach the listener.
	 */
	private SpannableString getClickableSpan() {
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(WhbAddUniCardActivity.this,
						WhbWebViewActivity.class));
			}
		};
		SpannableString spanableInfo = new SpannableString(MR.getStringByName(context, 
				"whb_add_card_tip"));
		int start = 36;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(MR.getIdByColorName(context, 
				"whb_blue"))), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(l), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
}
