/*
 * Shows one merchant passed in the launching intent together with the user's current card, and
 * lets the user relate the merchant by picking one of up to two offered names. Two background
 * threads, one fetching the merchant photo and one sending the relation request, post their
 * results to the shared handler, which updates the screen on the main thread. A successful
 * relation returns the chosen name to the caller and closes the screen. In onCreate, business must
 * be read before setValue and getPhoto, and setupView must run before setValue fills the views it
 * finds.
 */
package com.fennozo.ematch.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.model.TTGaddCoupon;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.service.PhotoService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;

public class WhbRelatedBusinessActivity extends Activity{
	/**
	 * Loading dialog created and shown in sureRelated, then dismissed by the handler or by the
	 * empty-choice path.
	 */
	private Dialog pd;
	private SharedPreferences shared;
	/**
	 * uid and mobile come from shared preferences in setValue, defaulting to empty strings, and
	 * are sent with the relation request.
	 */
	private String uid;
	private String mobile;
	private TextView tvBankName,tvCardType,tvCardNo,tvCardPoint,bizNameTV;
	private RadioButton radioButton1,radioButton2;
	/**
	 * The name chosen in sureRelated, later returned to the caller by goBackResult.
	 */
	private String relatedCname;
	private ImageView businessPhoto;
	/**
	 * Deserialized from the "business" extra; every later method dereferences it, so the launching
	 * intent must supply it.
	 */
	private ResultBusiness business;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context= this;
		setContentView(MR.getIdByLayoutName(context, "whb_related_business"));
		business=(ResultBusiness)this.getIntent().getSerializableExtra("business");
		setupView();
		setValue();
		getPhoto();
	}
	private void getPhoto(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// This runs off the UI thread and posts the URI as GET_PHOTO_HANDLER, so that the
				// ImageView is only touched on the main thread.
				Uri uri=PhotoService.getTTGPhotoByUrl("BSP", business.getbPicUrl(), business.getBid()+"", "");
				handler.sendMessage(handler.obtainMessage(ConstantUtil.GET_PHOTO_HANDLER, uri));
			}
		}).start();
	}
	/**
	 * 初始化页面控件
	 */
	private void setupView(){
		tvBankName=(TextView)findViewById(MR.getIdByIdName(context,"tvBankName"));
		tvCardType=(TextView)findViewById(MR.getIdByIdName(context,"tvCardType"));
		tvCardNo=(TextView)findViewById(MR.getIdByIdName(context,"tvCardNo"));
		tvCardPoint=(TextView)findViewById(MR.getIdByIdName(context,"tvCardPoint"));
		bizNameTV=(TextView)findViewById(MR.getIdByIdName(context,"bizNameTV"));
		radioButton1=(RadioButton)findViewById(MR.getIdByIdName(context,"radioButton1"));
		radioButton2=(RadioButton)findViewById(MR.getIdByIdName(context,"radioButton2"));
		businessPhoto=(ImageView)findViewById(MR.getIdByIdName(context,"businessPhoto"));
	}
	
	private void setValue(){
		shared=super.getSharedPreferences("ematch_shared",Context.MODE_PRIVATE);
		uid=shared.getString("loginUserId", "");
		mobile=shared.getString("loginUsername", "");
		// Card details are filled only when a current card with a non-empty number exists;
		// otherwise the text views keep their layout values.
		if(SystemConfig.currentUserCard!=null&&ValidateUtil.isNotEmpty(SystemConfig.currentUserCard.getCardno())){
			tvBankName.setText(SystemConfig.currentUserCard.getBankname());
			tvCardNo.setText(SystemConfig.currentUserCard.getHideCardNo());
			tvCardPoint.setText(MR.getStringByName(context,"whb_uni_card_point")+SystemConfig.currentUserCard.getAvailableBalance());
			tvCardType.setText(SystemConfig.currentUserCard.getCardTypeName());
		}
		bizNameTV.setText(business.getBusinessName());
		System.out.println("cnames="+business.getCnames());
		String[] couNames=null;
		if(ValidateUtil.isNotEmpty(business.getCnames())){
			// Names are separated by backticks; for example "A`B`C" yields three names, of which
			// only A and B are shown.
			couNames=business.getCnames().split("`");
		}
		
		// A button whose name is absent keeps its layout visibility, so with one name only
		// radioButton1 is made visible.
		if(couNames!=null){
			if(couNames.length==1){
				radioButton1.setText(couNames[0]);
				radioButton1.setVisibility(View.VISIBLE);
			}
			if(couNames.length>1){
				radioButton1.setText(couNames[0]);
				radioButton1.setVisibility(View.VISIBLE);
				radioButton2.setText(couNames[1]);
				radioButton2.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/***goBack**/
	public void back(View v){
		this.finish();
	}	
	public void sureRelated(View v){
		// The dialog is shown before validation, so the empty-choice path below must dismiss it
		// itself.
		pd = DialogUtil.createLoadingDialog(this,MR.getStringByName(context,"whb_relating_business"), false);
		pd.show();
		if(radioButton1.isChecked()){
			relatedCname=radioButton1.getText().toString();
		}
		// If both buttons report checked, the second one's text wins.
		if(radioButton2.isChecked()){
			relatedCname=radioButton2.getText().toString();
		}
		System.out.println("relatedCname="+relatedCname);
		// If nothing was chosen, the user gets a hint and no request is sent.
		if(ValidateUtil.isEmpty(relatedCname)){			
			pd.dismiss();
			AlertMsg.ToastLong(this, MR.getStringByName(context,"whb_choosen_one")+MR.getStringByName(context,"whb_additional_benefits"));
			return;
		}
		new Thread(new Runnable(){
			@Override
			public void run() {				
				TTGaddCoupon addCoupon=new TTGaddCoupon();
				// With no current card no card number is sent, and the server refuses the relation.
				addCoupon.setCard(SystemConfig.currentUserCard != null ? SystemConfig.currentUserCard.getCardno() : null);
				addCoupon.setMobile(mobile);
				// The shop id is sent as the decimal string of the merchant id.
				addCoupon.setShopid(business.getBid()+"");
				addCoupon.setCname(relatedCname);
				String res=KclzService.relatedBusiness(uid,business.getBelong(),addCoupon);
				// A null result means no reply came back (TIME_OUT_HANDLER). Any string goes to
				// RELATED_BUSINESS_HANDLER.
				if(res==null){
					handler.sendMessage(handler.obtainMessage(ConstantUtil.TIME_OUT_HANDLER, null));
				}else{
					handler.sendMessage(handler.obtainMessage(ConstantUtil.RELATED_BUSINESS_HANDLER, res));
				}
			}
		}).start();
	}
		
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantUtil.TIME_OUT_HANDLER:
				if(pd!=null){
					pd.dismiss();
				}
				AlertMsg.ToastLong(WhbRelatedBusinessActivity.this, MR.getStringByName(context,"whb_link_server_timeout"));
				break;
			case ConstantUtil.RELATED_BUSINESS_HANDLER:				
				if(pd!=null){
					pd.dismiss();
				}				
				String res=(String) msg.obj;
				// Only the exact reply "fail" counts as failure; any other reply, including an
				// empty one, is treated as success.
				if("fail".equals(res)){
					AlertMsg.ToastLong(WhbRelatedBusinessActivity.this, MR.getStringByName(context,"whb_relate_business_fail"));
				}else{
					goBackResult();
				}
				break;
			case ConstantUtil.GET_PHOTO_HANDLER:
				Uri uri = (Uri) msg.obj;
				businessPhoto.setImageURI(uri);
				break;
			}
		};
	};
	
	/***返回刷新**/
    private void goBackResult(){    	
    	// The caller receives RESULT_OK with "result" set to "success" and the chosen name under
    	// "relatedCname".
    	Intent intent=new Intent();
    	intent.putExtra("result", "success");
    	intent.putExtra("relatedCname", relatedCname);
    	this.setResult(Activity.RESULT_OK, intent);
    	this.finish();
    }
}
