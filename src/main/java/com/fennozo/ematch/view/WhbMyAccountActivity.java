/*
 * Shows the user's account screen: it loads the current card and gold balance, lets the user add
 * or switch a card, and lets them exchange gold for points. onCreate binds the views and opens the
 * preferences, then getParam copies the launch parameter into SystemConfig and starts a loader
 * thread. The loader posts a message code to the handler, and the handler picks the no-card or
 * has-card layout on the main thread. Card changes return through onActivityResult and are posted
 * to the same handler. The exchange dialog keeps currProgress between 0 and goldNum, and
 * changePointOk submits that amount from a worker thread.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.OpenWHBParam;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.service.MasterService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;

/**
 * Account screen for the user's card and gold balance. Server work runs on plain threads, and
 * results come back through handler message codes: TIME_OUT_HANDLER, GET_USER_DATA_HANDLER
 * (loaded), GET_DATE_ERROR_HANDLER (no card data), ADD_CARD_HANDLER, 4 (card changed) and
 * CHANGE_POINT_HANDLER (exchange result).
 */
public class WhbMyAccountActivity extends Activity implements SeekBar.OnSeekBarChangeListener  {
	
	/**
	 * Holds the activity itself and is passed to every MR resource lookup.
	 */
	private Context context;
	
	// 当前拖动条的进度
	private int currProgress=0;
	private Button button1;
	private Button button2;
	private Button changeCardButton;
	private Button buttonChangePoint;
	
	private LinearLayout noCardLayout;
	private LinearLayout hasCardLayout;
	private TextView tvCardPoint;
	private TextView tvCardNo;
	private TextView tvBankName;
	private TextView tvCardType;
	
	/**
	 * Written by the loader thread and by onActivityResult, and read by the handler and by the
	 * exchange request.
	 */
	private UserCard userCard;
	private OpenWHBParam param;
	private SharedPreferences shared;
	/**
	 * Gold balance from the loaded card, lowered after each successful exchange; it is the upper
	 * bound for the seek bar and for addGoldNum.
	 */
	private int goldNum;
	private AlertDialog alertDialog;
	private TextView changeGoldNum;
	private TextView changePointNum;
	private SeekBar seekBar;
	private TextView existingGoldNum;
	/**
	 * Holds the loading dialog and later the exchange progress dialog; the handler dismisses
	 * whichever one was created last.
	 */
	private Dialog pd;
	/**
	 * The card's numeric uid as text, set on a successful load and sent with the saved login and
	 * the exchange request.
	 */
	private String uid;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        context=this;
        //设置布局资源的引用
        setContentView(MR.getIdByLayoutName(context, "whb_my_account"));
        setupView(); //设置页面控件
		setValue(); //为页面控件赋值
		// This must run after setupView and setValue, because the handler's GET_USER_DATA_HANDLER
		// writes to those views and saveLoginInfo uses shared.
		getParam();
    }
        
    /**
     * Runs the card query off the main thread and reports back only through handler messages;
     * views are never touched here.
     */
    private void startGetUserData() {
		// 启动新线程正式加载页面数据
		new Thread(new Runnable() {
			public void run() {
				userCard = KclzService.getKclzUserCurrCard("1", param.uid, param.phoneNumber, param.area, param.token);
				// Depends on getParam having already set SystemConfig.currentCity from the launch
				// parameter.
				SystemConfig.districts = MasterService.getDistrictsByCity(SystemConfig.currentCity); //返回城市所属的地区
				if (userCard == null) {
					handler.sendEmptyMessage(ConstantUtil.GET_DATE_ERROR_HANDLER);
				} else {
					// The card is published globally only when the query returned one; the null
					// case leaves SystemConfig.currentUserCard unchanged.
					SystemConfig.currentUserCard = userCard;
					handler.sendEmptyMessage(ConstantUtil.GET_USER_DATA_HANDLER);
				}
			}
		}).start();
	}
	
	private void getParam(){
		// The loading dialog stays up until TIME_OUT_HANDLER, GET_USER_DATA_HANDLER or
		// GET_DATE_ERROR_HANDLER dismisses it.
		pd = DialogUtil.createLoadingDialog(this, MR.getStringByName(context, "whb_data_is_loading"), true);
		pd.show();
		//取出参数对象
		param = (OpenWHBParam)getIntent().getSerializableExtra("param");
		if(param!=null){
			// The location fields are copied before startGetUserData, because the loader thread
			// reads currentCity.
			SystemConfig.currentCity=param.currentCity;
			SystemConfig.lat=param.currentLatitude;
			SystemConfig.lon=param.currentLongitude;
			SystemConfig.city=param.currentCity;
			startGetUserData();
		}else{
			// 没有参数无法登录：提示后关闭
			handler.sendEmptyMessage(ConstantUtil.GET_DATE_ERROR_HANDLER);
		}
	}
	
	
    /**
	 * 设置页面控件
	 */
	private void setupView() {
		button1=(Button) findViewById(MR.getIdByIdName(context, "button1"));
		button2=(Button) findViewById(MR.getIdByIdName(context, "button2"));
		changeCardButton=(Button) findViewById(MR.getIdByIdName(context, "changeCardButton"));
		buttonChangePoint=(Button) findViewById(MR.getIdByIdName(context, "buttonChangePoint"));
		noCardLayout=(LinearLayout) findViewById(MR.getIdByIdName(context, "noCardLayout"));
		hasCardLayout=(LinearLayout) findViewById(MR.getIdByIdName(context, "hasCardLayout"));
		tvBankName=(TextView) findViewById(MR.getIdByIdName(context, "tvBankName"));
		tvCardType=(TextView) findViewById(MR.getIdByIdName(context, "tvCardType"));		
		tvCardNo=(TextView) findViewById(MR.getIdByIdName(context, "tvCardNo"));
		tvCardPoint=(TextView) findViewById(MR.getIdByIdName(context, "tvCardPoint"));		
	}
	
	/**
	 * 为页面控件赋值
	 */
	private void setValue() {
		shared = super.getSharedPreferences("ematch_shared", MODE_PRIVATE);
		// Creates the shared cache directory if it is absent, so later file writes have a place to
		// go.
		if (!ConstantUtil.contentCache.exists()) {
			ConstantUtil.contentCache.mkdirs();
		}
	}
	
	/**
	 * 保存用户ID和用户名以便登录
	 */
	private void saveLoginInfo() {
		// Nothing is saved without param. uid must already be set by GET_USER_DATA_HANDLER before
		// this is called.
		if (param!=null) {
			SharedPreferences.Editor edit = shared.edit();
			edit.putString("loginUserId", uid);
			edit.putString("loginUsername", param.phoneNumber);
			edit.commit();
		}
	}
	
    /**
     * Created while the activity is constructed on the main thread, so its cases run on that
     * thread and may update views posted from worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {	
        	case ConstantUtil.TIME_OUT_HANDLER: //链接服务器超时
				if(pd!=null){pd.dismiss();}
				AlertMsg.ToastLong(WhbMyAccountActivity.this, MR.getStringByName(context, "whb_link_server_timeout"));
				break;        	
			case ConstantUtil.GET_USER_DATA_HANDLER: //页面数据加载成功 
				if(pd!=null){pd.dismiss();}
				//如果用户未登录或者不存在，提示登录信息验证错误
				if(userCard.getUid()<=0){
					AlertMsg.ToastLong(WhbMyAccountActivity.this,MR.getStringByName(WhbMyAccountActivity.this, "whb_login_vali_error")+userCard.getCodeNameString());
					finish();
					break;
				}
				// For example, uid 1024 becomes "1024", and that text is what saveLoginInfo
				// stores.
				uid=userCard.getUid()+"";
				goldNum=userCard.getGold();
				saveLoginInfo();
				// An empty ucid means no card is linked, so button1 opens the add-card screen;
				// otherwise the card details show and button1 lists related businesses.
				if(ValidateUtil.isEmpty(userCard.getUcid())){ //如果没有卡
					noCardLayout.setVisibility(View.VISIBLE);
					button1.setText(MR.getStringByName(context, "whb_add_bank_card"));
					button1.setOnClickListener(toAddCardListener);
				}else{ 
					hasCardLayout.setVisibility(View.VISIBLE);
					button1.setText(MR.getStringByName(context, "whb_has_been_asso_biz"));
					button1.setOnClickListener(toViewRelatedBizListener);
					buttonChangePoint.setVisibility(View.VISIBLE);
					
					tvBankName.setText(userCard.getBankname());
					tvCardNo.setText(userCard.getHideCardNo());
					tvCardPoint.setText(MR.getStringByName(WhbMyAccountActivity.this, "whb_uni_card_point")+userCard.getAvailableBalance());
					tvCardType.setText(userCard.getCardTypeName());
					changeCardButton.setVisibility(View.VISIBLE);
				}
				button1.setVisibility(View.VISIBLE);
				// button2 is shown in both branches and always opens the searchable business list.
				button2.setVisibility(View.VISIBLE);
				button2.setOnClickListener(toViewVailableBizListener);
				break;
			case ConstantUtil.GET_DATE_ERROR_HANDLER: //未能获取用户卡数据，提示登录信息验证错误
				if(pd!=null){pd.dismiss();}
				// Sent by startGetUserData when userCard is null and by getParam when there is no
				// param, so the suffix is empty there.
				AlertMsg.ToastLong(WhbMyAccountActivity.this, MR.getStringByName(WhbMyAccountActivity.this, "whb_login_vali_error")+(userCard!=null?userCard.getCodeNameString():""));
				finish();
				break;	
			case ConstantUtil.ADD_CARD_HANDLER: //新增联名卡
				// The add-card result may carry no card; in that case the screen stays as it was.
				if(userCard!=null){
					SystemConfig.currentUserCard=userCard;
					noCardLayout.setVisibility(View.GONE);
					hasCardLayout.setVisibility(View.VISIBLE);
					changeCardButton.setVisibility(View.VISIBLE);
					buttonChangePoint.setVisibility(View.VISIBLE);
					
					tvBankName.setText(userCard.getBankname());
					tvCardNo.setText(userCard.getHideCardNo());
					tvCardPoint.setText(MR.getStringByName(context, "whb_uni_card_point")+userCard.getAvailableBalance());
					tvCardType.setText(userCard.getCardTypeName());
					changeCardButton.setVisibility(View.VISIBLE);
				}
				break;	
			// onActivityResult sends this only with a non-null card.
			case 4: //更换联名卡
				// Same refresh as the add-card case but with no null check, relying on the
				// caller's guarantee.
				SystemConfig.currentUserCard=userCard;				
				noCardLayout.setVisibility(View.GONE);
				hasCardLayout.setVisibility(View.VISIBLE);
				changeCardButton.setVisibility(View.VISIBLE);
				buttonChangePoint.setVisibility(View.VISIBLE);
				tvBankName.setText(userCard.getBankname());
				tvCardNo.setText(userCard.getHideCardNo());
				tvCardPoint.setText(MR.getStringByName(context, "whb_uni_card_point")+userCard.getAvailableBalance());
				tvCardType.setText(userCard.getCardTypeName());
				changeCardButton.setVisibility(View.VISIBLE);
				break;
			case ConstantUtil.CHANGE_POINT_HANDLER: //金币兑换积分的结果
				if(pd!=null){pd.dismiss();}
				// The worker thread attaches the service's reply string as the message object.
				String res=(String)msg.obj;
				if ("success".equals(res)) {
					AlertMsg.ToastLong(WhbMyAccountActivity.this, MR.getStringByName(WhbMyAccountActivity.this, "whb_gold_change_success"));
					// Only the local balance changes; for example, 50 gold with 20 exchanged
					// leaves 30, which caps the seek bar next time the dialog opens.
					goldNum=goldNum-currProgress;
				}else {
					AlertMsg.ToastLong(WhbMyAccountActivity.this, MR.getStringByName(WhbMyAccountActivity.this, "whb_gold_change_fail"));
				}
				break;	
					default:
						break;
        		}
             }
        };
        
        /**
    	 * 添加银行卡
    	 */
        private View.OnClickListener toAddCardListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			addBankCard(v);
        	}
        };
        
        /**
    	 * 已关联商家
    	 */
        private View.OnClickListener toViewRelatedBizListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			// "RELATED" and the "SEARCH" below are the two searchScope values this screen
    			// passes to the list.
    			Intent intent = new Intent(WhbMyAccountActivity.this, WhbBizListActivity.class);
    			intent.putExtra("searchScope", "RELATED");
    			startActivity(intent);
        	}
        };
        
        /**
    	 * 可用商家
    	 */
        private View.OnClickListener toViewVailableBizListener = new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent(WhbMyAccountActivity.this, WhbBizListActivity.class);
    			intent.putExtra("searchScope", "SEARCH");
    			startActivity(intent);
        	}
        };
        
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The request codes match toChangeUniCard (4) and addBankCard (RESULT_CODE_ADDCARD).
			switch (requestCode) {
			// 联名卡列表
			case 4:
				if (data != null) {
					userCard = (UserCard) data.getSerializableExtra("userCard");
					if (userCard != null) {
						handler.sendEmptyMessage(4);
					}
				}
				break;
			// 添加银行卡强制返回
			case ConstantUtil.RESULT_CODE_ADDCARD:
				if (data != null) {
					userCard = (UserCard) data.getSerializableExtra("userCard");
					handler.sendEmptyMessage(ConstantUtil.ADD_CARD_HANDLER);
				}
				break;
			default:
				break;
			}
		}

	    /**
	     * Closes the screen without saving anything.
	     */
	    public void back(View v) {
	    	finish();
	    }    
        
    /**
	 * 添加联名卡
	 * 
	 * @param v
	 */
	public void addBankCard(View v) {
		// selectStatus "Y" is passed to the add-card screen, and its result comes back under
		// RESULT_CODE_ADDCARD.
		Intent intent = new Intent(this, WhbAddUniCardActivity.class);
		intent.putExtra("selectStatus", "Y");
		startActivityForResult(intent, ConstantUtil.RESULT_CODE_ADDCARD);
	}	
	
    
    public void goldInIntegral(View v) {
			// With no gold, only a tip is shown and no dialog opens.
			if(goldNum<=0){
				AlertMsg.ToastLong(WhbMyAccountActivity.this, MR.getStringByName(WhbMyAccountActivity.this, "whb_no_gold_change_tip"));
				return;
			}
			// Reset so each dialog opens at zero, matching the fresh seek bar.
			currProgress=0;
    		alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            // The back key cannot dismiss this dialog, so only changePointCancel or changePointOk
            // closes it.
            alertDialog.setCancelable(false);
    		LayoutInflater inflater = getLayoutInflater();
    		//加载金币兑换积分的布局
    		View changePoint = inflater.inflate(MR.getIdByLayoutName(context, "whb_change_point"), null);
    		changeGoldNum=(TextView) MR.getViewByIdName(context, changePoint, "changeGoldNum"); 
    		changePointNum=(TextView) MR.getViewByIdName(context, changePoint, "changePointNum"); 
    		existingGoldNum=(TextView) MR.getViewByIdName(context, changePoint, "existingGoldNum"); 
    		seekBar=(SeekBar)MR.getViewByIdName(context, changePoint, "seekbar"); 
    		//设置监听  
    		seekBar.setOnSeekBarChangeListener(this);
    		// For example, 50 gold gives a range of 0 to 50; both labels show the same number, so
    		// one gold maps to one point.
    		seekBar.setMax(goldNum);
    		existingGoldNum.setText(goldNum+"");
    		Window window = alertDialog.getWindow();
    		//将布局设置到对话框的Window中 
    		window.setContentView(changePoint);
    }
    
    
    public void changePointCancel(View v) {
    	// Dismisses without changing goldNum, so the amount picked is dropped.
    	if(alertDialog!=null){
    		alertDialog.dismiss();
    	}
    }
    
    /**
     * Submits currProgress as the amount to exchange; the handler later subtracts that same
     * currProgress on success.
     */
    public void changePointOk(View v) {
    	if(alertDialog!=null){
    		alertDialog.dismiss();
    	}
    	pd = DialogUtil.createLoadingDialog(this, MR.getStringByName(context, "whb_gold_changing_point"), false);
		pd.show();
		//启动线程提交金币兑换积分
		new Thread(new Runnable() {
			public void run() {	
				String res = KclzService.goldChangePoint(uid, param.phoneNumber, userCard.getCardno(), currProgress, "1", "");
				// A null reply is treated as a timeout and reported with TIME_OUT_HANDLER, not as
				// a failed exchange.
				if (res == null) { //返回值为空 链接超时
					handler.sendMessage(handler.obtainMessage(ConstantUtil.TIME_OUT_HANDLER, null));
					return;
				}else{				
					handler.sendMessage(handler.obtainMessage(ConstantUtil.CHANGE_POINT_HANDLER, res));
				}
			}
		}).start();
    }
    
    public void desGoldNum(View v) {
    	// Lower bound 0; setProgress also triggers onProgressChanged, which sets the same label
    	// text.
    	if(currProgress>0){
    		currProgress--;
			seekBar.setProgress(currProgress);
			changeGoldNum.setText(currProgress+"");
			changePointNum.setText(currProgress+"");
		}
	}
	
	public void addGoldNum(View v) {
		// Upper bound goldNum, matching the seek bar's maximum.
		if(currProgress<goldNum){
			currProgress++;
			seekBar.setProgress(currProgress);
			changeGoldNum.setText(currProgress+"");
			changePointNum.setText(currProgress+"");
		}
	}
	
    public void toChangeUniCard(View v) {
    	// Request code 4; the chosen card comes back in onActivityResult as the "userCard" extra.
    	Intent intent = new Intent(this, WhbBankCardListActivity.class);
		startActivityForResult(intent, 4);
    }
	
	/**
	 * Runs for drags and for setProgress calls from the buttons, keeping currProgress and both
	 * labels in step with the bar.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { //拖动条进度改变
		currProgress=progress;
		changeGoldNum.setText(progress+"");
		changePointNum.setText(progress+"");
	}

	/**
	 * Required by the listener interface; dragging needs no start or stop handling.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	

}
