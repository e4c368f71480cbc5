/*
 * Shows one business's detail screen, starting with the name, address, intro and coupon text from
 * the business passed in the intent. It then loads fuller info and a photo carousel on background
 * threads. Each background thread stores its result in a field and posts a message to the handler,
 * which updates views on the main thread. The business's belong value, EMATCH or TTG, picks which
 * services are called. Photos arrive one message per image, each rebuilding the pager, with page
 * dots capped at 30 and the progress bar hidden once every expected image has arrived. User
 * actions such as relating the business, dialing, opening a map and sharing a web page through the
 * WX SDK are gated on loaded data, and child screens report back through onActivityResult into the
 * same handler.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.RequestMapParam;
import com.fennozo.ematch.WHBClient;
import com.fennozo.ematch.WHBListener;
import com.fennozo.ematch.adapter.PhotosAdapter;
import com.fennozo.ematch.model.BizData;
import com.fennozo.ematch.model.BizInfo;
import com.fennozo.ematch.model.BizPhoto;
import com.fennozo.ematch.model.InqueryCouponInfo;
import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.model.TTGbizPic;
import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.BizService;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.service.PhotoService;
import com.fennozo.ematch.util.AlertMsg;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.DialogUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.util.ValidateUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhbBizInfoActivity extends Activity{
	private TextView bizNameTv;
	private TextView bizAddressTv;
	private TextView bizDescTv;
	private TextView bizCouponsTv;
	private ImageView bookNumIV;
	private ImageView relatedImageView;
	private TextView relateBusinessTV;
	private ProgressBar progressBar;
	/**
	 * EMATCH photo records, written by a background thread and read on the main thread only after
	 * GET_PHOTOS_HANDLER arrives.
	 */
	private List<BizPhoto> photos;
	/**
	 * Pager images in arrival order; index i here and in uriList describe the same image.
	 */
	private ArrayList<ImageView> photoList;
	/**
	 * Uris in arrival order, parallel to photoList; an entry is null when that download produced
	 * no Uri.
	 */
	private ArrayList<Uri> uriList;
	/**
	 * Visible page indicator dots, one per page up to 30, so later pages have no dot.
	 */
	private ArrayList<View> dots; 
	private FrameLayout photoFrameLayout;
	private ViewPager photoViewPager;
	private PhotosAdapter photoAdapter;
	private int currrentItem = 0;
	/**
	 * Number of GET_PHOTO_HANDLER messages handled so far, compared with photoSize to hide the
	 * progress bar.
	 */
	private int loadedPhotoCount = 0;
	private List<TTGbizPic> ttgBizPics;
	/**
	 * Number of photo messages expected: the list size set in loadPhotos, or 1 for the default
	 * image; 0 until then.
	 */
	private int photoSize = 0;
	/**
	 * Thirty view ids, dot1 to dot30; entry i is the dot for pager page i.
	 */
	private int[] dotIds;
	/**
	 * Becomes true only at the end of GET_HANDLER; clicks on photos and the relate button are
	 * refused until then.
	 */
	private boolean isLoadFinish = false;
	/**
	 * Loading dialog shown by a photo click and dismissed by OTHER_HANDLER1 or OTHER_HANDLER2.
	 */
	private Dialog pd;
	private ResultBusiness business;
	private BizInfo bizInfo;
	/**
	 * Distinct phone numbers joined with commas, or null when the info has none.
	 */
	private String bizPhones;
	private String relatedCname;
	/**
	 * Filled only for TTG businesses; GET_HANDLER takes bizInfo and related coupon names from it.
	 */
	private BizData bizData;
	private boolean isRelated = false;
	private String uid;
	private SharedPreferences shared;
	/**
	 * Index 0 is the chat share and index 1 the timeline share, the same order the share dialog's
	 * click switch uses.
	 */
	private String[] shareTypes = new String[2];
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MR.getIdByLayoutName(context, "whb_biz_info"));
		// May be null; setValue then shows an error and finishes, and getBizInfo returns before
		// starting any thread.
		business = (ResultBusiness)getIntent().getSerializableExtra("business");
		setupView();
		setValue();
		
        // Created before loading starts; both share methods return without sending when api is
        // null.
        api = WXAPIFactory.createWXAPI(this, WHBClient.getInstance().getWxAppId(), false);
		getBizInfo();
	}
	private void setupView(){
		photoFrameLayout = (FrameLayout)findViewById(MR.getIdByIdName(context, "photoFrameLayout"));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height keeps the image aspect ratio from the screen width; multiplying before dividing
		// keeps integer precision, e.g. 1080 px wide with a 2:3 height-to-width ratio gives
		// 1080*2/3 = 720 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dm.widthPixels*ConstantUtil.IMAGE_SIZE_HEIGHT/ConstantUtil.IMAGE_SIZE_WIDTH);
		photoFrameLayout.setLayoutParams(params);
		
		progressBar = (ProgressBar)findViewById(MR.getIdByIdName(context, "progressBar"));
		bizNameTv = (TextView)findViewById(MR.getIdByIdName(context, "bizNameTv"));
		bizDescTv = (TextView)findViewById(MR.getIdByIdName(context, "bizDescTv"));
		bizAddressTv = (TextView)findViewById(MR.getIdByIdName(context, "bizAddressTv"));
		bizCouponsTv = (TextView)findViewById(MR.getIdByIdName(context, "bizCouponsTv"));
		bookNumIV = (ImageView)findViewById(MR.getIdByIdName(context, "bookNumIV"));
		relatedImageView = (ImageView)findViewById(MR.getIdByIdName(context, "relatedImageView"));
		relateBusinessTV = (TextView)findViewById(MR.getIdByIdName(context, "relateBusinessTV"));
	}
	private void setValue(){
		dotIds = new int[]{MR.getIdByIdName(context, "dot1"),
				MR.getIdByIdName(context, "dot2"),MR.getIdByIdName(context, "dot3"),MR.getIdByIdName(context, "dot4"),
				MR.getIdByIdName(context, "dot5"),MR.getIdByIdName(context, "dot6"),MR.getIdByIdName(context, "dot7"),
				MR.getIdByIdName(context, "dot8"),MR.getIdByIdName(context, "dot9"),MR.getIdByIdName(context, "dot10"),
				MR.getIdByIdName(context, "dot11"),MR.getIdByIdName(context, "dot12"),MR.getIdByIdName(context, "dot13"),
				MR.getIdByIdName(context, "dot14"),MR.getIdByIdName(context, "dot15"),MR.getIdByIdName(context, "dot16"),
				MR.getIdByIdName(context, "dot17"),MR.getIdByIdName(context, "dot18"),MR.getIdByIdName(context, "dot19"),
				MR.getIdByIdName(context, "dot20"),MR.getIdByIdName(context, "dot21"),MR.getIdByIdName(context, "dot22"),
				MR.getIdByIdName(context, "dot23"),MR.getIdByIdName(context, "dot24"),MR.getIdByIdName(context, "dot25"),
				MR.getIdByIdName(context, "dot26"),MR.getIdByIdName(context, "dot27"),MR.getIdByIdName(context, "dot28"),
				MR.getIdByIdName(context, "dot29"),MR.getIdByIdName(context, "dot30")};
		shareTypes[0] = MR.getStringByName(context, "whb_share_to_weixin");
		shareTypes[1] = MR.getStringByName(context, "whb_share_to_linetime");
		// The stored login id is passed to the TTG info request; it is empty when no id was saved.
		shared = super.getSharedPreferences("ematch_shared", Context.MODE_PRIVATE);
		uid = shared.getString("loginUserId", "");
		
		if(business!=null){
			System.out.println("cnames="+business.getCnames());
			bizNameTv.setText(business.getBusinessName());
			bizDescTv.setText(business.getIntro());
			// Falls back to the three-area text when the business has no street address.
			if(ValidateUtil.isEmpty(business.getAddress())){
				bizAddressTv.setText(business.getThreeArea());
			}else{
				bizAddressTv.setText(business.getAddress());
			}
			if(ValidateUtil.isNotEmpty(business.getCnames())){
				// Backticks separate coupon names, e.g. cnames "A`B" shows tip2 followed by A, the
				// whb_or text, then B.
				bizCouponsTv.setText(MR.getStringByName(context, "whb_biz_coupon_tip2")+business.getCnames().replace("`",MR.getStringByName(context, "whb_or")));
			}
		}else{
			AlertMsg.ToastLong(this, MR.getStringByName(this, "whb_get_bizinfo_error"));
			finish();
		}
	}
	
	/**
	 * Shows the progress bar and starts one background thread whose services depend on the
	 * business's belong value; a belong other than EMATCH or TTG starts nothing and leaves the bar
	 * visible.
	 */
	private void getBizInfo(){
		progressBar.setVisibility(View.VISIBLE);
		// The cache directory is created before any download thread can write into it.
		if(!ConstantUtil.bizHeadCache.exists()){
			ConstantUtil.bizHeadCache.mkdirs();
		}
		currrentItem = 0;
		if(business == null){
			return;
		}
		if("EMATCH".equals(business.getBelong())){
			new Thread(new Runnable(){
				public void run(){
					 // Runs off the UI thread. Results go into fields, and the handler reads them
					 // on the main thread. GET_HANDLER is always sent before the photo request
					 // starts, so info appears first and is handled before GET_PHOTOS_HANDLER.
					 bizInfo = BizService.getBizInfoById(business.getBid()+"");
					 handler.sendEmptyMessage(ConstantUtil.GET_HANDLER);
					 photos = BizService.getBizAllPhotos(business.getBid()+"",true,WhbBizInfoActivity.this);
					 handler.sendEmptyMessage(ConstantUtil.GET_PHOTOS_HANDLER);
				}
			}).start();
		}else if("TTG".equals(business.getBelong())){
			new Thread(new Runnable(){
				public void run(){
					 // The TTG request carries the user id, and its result may include related
					 // coupon names that mark the business as related.
					 bizData = KclzService.getTTGBizInfoById(business.getBid()+"",uid);
					 handler.sendEmptyMessage(ConstantUtil.GET_HANDLER);
					 InqueryCouponInfo inqueryCouponInfo = new InqueryCouponInfo();
					 inqueryCouponInfo.setBid(business.getBid()+"");
					 ttgBizPics = new ArrayList<TTGbizPic>();
					 // The empty list made just above is replaced by whatever the service returns,
					 // which may be null.
					 ttgBizPics = BizService.getBizImages(business.getBid()+"",WhbBizInfoActivity.this);
					 handler.sendEmptyMessage(ConstantUtil.GET_PHOTOS_HANDLER);
				}
			}).start();
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what){
			case ConstantUtil.GET_PHOTOS_HANDLER: // photo list loaded
				photoList = new ArrayList<ImageView>();
				uriList = new ArrayList<Uri>();
				// Each branch checks the list for its own belong value, so a non-empty list from
				// the other source is ignored.
				if("TTG".equals(business.getBelong()) && (ttgBizPics != null && ttgBizPics.size()>0)){
					loadPhotos();
				}else if("EMATCH".equals(business.getBelong()) && (photos != null && photos.size()>0)){
					loadPhotos();
				}else{
					// photoSize is set to 1 so that the one default image posted as GET_PHOTO_HANDLER
					// hides the progress bar.
					photoSize = 1;
					Resources r = getResources();     
				    Uri defaultUri =  Uri.parse(               
				       ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +                
				       r.getResourcePackageName(MR.getIdByDrawableName(context, "whb_moren")) + "/" +               
				       r.getResourceTypeName(MR.getIdByDrawableName(context, "whb_moren")) + "/" +                 
				       r.getResourceEntryName(MR.getIdByDrawableName(context, "whb_moren")));
					handler.sendMessage(handler.obtainMessage(ConstantUtil.GET_PHOTO_HANDLER,defaultUri));
				}
				break;
			case ConstantUtil.GET_PHOTO_HANDLER: // one photo downloaded
				Uri uri = (Uri)msg.obj;
				// loadedPhotoCount counts arrivals, not successes. A failed download still posts a
				// null Uri and counts.
				loadedPhotoCount++;
				uriList.add(uri);
				// Each arrival rebuilds the pager, so pages appear one by one as downloads finish.
				showPhotoVewpager(uri);
				if(loadedPhotoCount>=photoSize){
					progressBar.setVisibility(View.GONE);
				}
				break;
			case ConstantUtil.GET_HANDLER: // business info loaded
				// bizData is non-null only on the TTG path; for EMATCH the thread has already set
				// bizInfo directly.
				if(bizData != null){
					bizInfo = bizData.getBizInfo();
					if(ValidateUtil.isNotEmpty(bizData.getRelatedCnames())){
						isRelated = true;
					}
				}
				if(bizInfo!=null){
					// Numbers are used as map keys so duplicates collapse, e.g. book phone 123,
					// tel 123 and mobile 456 give keys 123 and 456.
					HashMap<String,Integer> hm = new HashMap<String, Integer>();
					if(ValidateUtil.isNotEmpty(bizInfo.getBookPhone())){
						hm.put(bizInfo.getBookPhone(),1);
					}
					if(ValidateUtil.isNotEmpty(bizInfo.getTel())){
						hm.put(bizInfo.getTel(),1);
					}
					if(ValidateUtil.isNotEmpty(bizInfo.getMobile())){
						hm.put(bizInfo.getMobile(),1);
					}
					StringBuffer phones = new StringBuffer();
					for(String ss:hm.keySet()){
						phones.append(ss).append(",");
					}
					// Drops the trailing comma, e.g. "123,456," becomes "123,456"; the order
					// follows HashMap iteration, not field order.
					if(phones.length()>0){
						bizPhones = phones.substring(0, phones.length()-1);
					}
					// bookNumIV is shown only when there is at least one number to dial.
					if(ValidateUtil.isNotEmpty(bizPhones)){
						bookNumIV.setVisibility(View.VISIBLE);
					}
				}
				if(isRelated){
					relateBusinessTV.setText(MR.getStringByName(context, "whb_has_related"));
					relatedImageView.setImageResource(MR.getIdByDrawableName(context, "whb_five_star_solid"));
					// Related coupon names are joined with the whb_and text, unlike the whb_or
					// join used in setValue.
					bizCouponsTv.setText(MR.getStringByName(context, "whb_biz_coupon_tip2")+
										MR.getStringByName(context, "whb_biz_coupon_tip3")+
										bizData.getRelatedCnames().replace("`",MR.getStringByName(WhbBizInfoActivity.this, "whb_and")));
				}
				isLoadFinish = true;
				break;
			// Posted from onActivityResult after the related screen reports success; relatedCname
			// holds the name it returned.
			case ConstantUtil.RELATED_BUSINESS_HANDLER: // business related successfully
				relateBusinessTV.setText(MR.getStringByName(context, "whb_has_related"));
				relatedImageView.setImageResource(MR.getIdByDrawableName(context, "whb_five_star_solid"));
				isRelated = true;
				bizCouponsTv.setText(MR.getStringByName(context, "whb_biz_coupon_tip2")+
									MR.getStringByName(context, "whb_biz_coupon_tip3")+
									relatedCname);
				showRelateSuccess();
				break;
			case ConstantUtil.OTHER_HANDLER1: // open image
				if(pd != null){
					pd.dismiss();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setDataAndType((Uri)msg.obj,"image/*");  
				startActivity(intent);
				break;
			case ConstantUtil.OTHER_HANDLER2: // image not available
				if(pd != null){
					pd.dismiss();
				}
				AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_pic_has_no"));
				break;
			// Replaces the shared current card only when a card came back; a null card leaves the
			// previous one in place.
			case ConstantUtil.ADD_CARD_HANDLER: // user card returned
				UserCard userCard = (UserCard)msg.obj;
				if(userCard != null){
					SystemConfig.currentUserCard = userCard;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Builds a custom toast view from a layout so the success text, including relatedCname,
	 * appears centered on screen.
	 */
	private void showRelateSuccess(){
		LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(MR.getIdByLayoutName(context,"whb_my_toast"), null);
        TextView  textView = (TextView)MR.getViewByIdName(context,view, "myToastText");
        textView.setText(MR.getStringByName(context, "whb_related_success_tip")+relatedCname);
        Toast toast = new Toast(this);  
        toast.setDuration(Toast.LENGTH_LONG);  
        toast.setView(view);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.show();
	}
	
	/**
	 * Sets photoSize to the full list size, shows one dot per photo up to 30, then downloads every
	 * photo on a new thread; e.g. 35 photos expect 35 arrivals but show 30 dots.
	 */
	private void loadPhotos(){
		dots = new ArrayList<View>();
		if("EMATCH".equals(business.getBelong())){
			if(photos != null && photos.size()>0){
				photoSize = photos.size();
				if(photos.size() <=30){
					for(int i=0;i<photos.size();i++){
						dots.add(findViewById(dotIds[i]));
						dots.get(i).setVisibility(View.VISIBLE);
					}
				}else{
					for(int i=0;i<30;i++){
						dots.add(findViewById(dotIds[i]));
						dots.get(i).setVisibility(View.VISIBLE);
					}
				}
				// Downloads run one after another in list order, so arrival order, and thus the
				// uriList index, matches the photo's position.
				new Thread(){
					public void run(){
						for(BizPhoto photo:photos){
							Uri uri = PhotoService.getPhotoByPtr("BBP", photo.getBid(), photo.getBpid(), photo.getPhotoPtr(),photo.getPicModTime());
							// A failed download posts a null Uri too, so the count reaches photoSize.
							handler.sendMessage(handler.obtainMessage(ConstantUtil.GET_PHOTO_HANDLER,uri));
						}
					}
				}.start();
			}
		}else if("TTG".equals(business.getBelong())){
			if(ttgBizPics != null && ttgBizPics.size()>0){
				photoSize = ttgBizPics.size();
				if(ttgBizPics.size() <=30){
					for(int i=0;i<ttgBizPics.size();i++){
						dots.add(findViewById(dotIds[i]));
						dots.get(i).setVisibility(View.VISIBLE);
					}
				}else{
					for(int i=0;i<30;i++){
						dots.add(findViewById(dotIds[i]));
						dots.get(i).setVisibility(View.VISIBLE);
					}
				}
				new Thread(){
					public void run(){
						for(TTGbizPic tem:ttgBizPics){
							Uri uri = null;
							try {
								// An IOException leaves uri null, and the null is still posted so
								// the arrival count reaches photoSize.
								uri = PhotoService.loadImageFromUrl(tem.getPhotoPtr(),business.getBid()+"",business.getBelong(),true,"");
							} catch (IOException e) {
								e.printStackTrace();
							}
							handler.sendMessage(handler.obtainMessage(ConstantUtil.GET_PHOTO_HANDLER,uri));
						}
					}
				}.start();
			}
		}
	}
	
	
	/**
	 * Adds the image and sets a fresh adapter over the whole photoList, so the pager always holds
	 * every image that has arrived so far.
	 */
	private void showPhotoVewpager(Uri uri){
		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setImageURI(uri);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		photoList.add(imageView);
		photoFrameLayout.setVisibility(View.VISIBLE);
		photoViewPager = (ViewPager) findViewById(MR.getIdByIdName(context, "photoViewPager"));
		photoAdapter = new PhotosAdapter(photoList);

		photoViewPager.setAdapter(photoAdapter);
		// Listeners are registered again after each rebuild; the new page-change listener starts
		// with oldPosition 0.
		initPhotoViewEvent();
	}
	
	private void initPhotoViewEvent(){
		// Page 0 gets its click listener at once because onPageSelected does not fire for the
		// initial page.
		photoList.get(0).setOnClickListener(new PhotoOnclickListener(0));
		photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			  int oldPosition = 0;
			  public void onPageScrollStateChanged(int state) {
				  
			  }
			  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				  
			  }
			  public void onPageSelected(int position) {
				  // at most 30 dots exist
				  if(position < dots.size()){
					  // Highlights the new page's dot and resets the previous one; pages past
					  // index 29 have no dot to change.
					  dots.get(position).setBackgroundResource(MR.getIdByDrawableName(context, "whb_dot_focused"));
				  }
				  if(oldPosition < dots.size()){
					  dots.get(oldPosition).setBackgroundResource(MR.getIdByDrawableName(context, "whb_dot_normal"));
				  }
				  oldPosition = position;
				  currrentItem = position;
				  // Click listeners are attached lazily, one per page as it is selected, using the
				  // page index to find the Uri.
				  if(loadedPhotoCount == 0){
					  photoList.get(0).setOnClickListener(new PhotoOnclickListener(0));
				  }else{
					  photoList.get(currrentItem).setOnClickListener(new PhotoOnclickListener(currrentItem));
				  }
			  }
	     });
	}
	/**
	 * Click handler for one pager image; index is the page position, used to look up the Uri in
	 * uriList.
	 */
	private class PhotoOnclickListener implements View.OnClickListener {
		private int index = 0;
		public PhotoOnclickListener(int pageIndex){
			this.index = pageIndex;
		}
		@Override
		public void onClick(View v) {
			if(!isLoadFinish){
				AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_data_not_load_finish"));
				return;
			}
			// Opens the image at index only when the source list for this belong value is
			// non-empty; otherwise shows a no-pictures toast.
			if("EMATCH".equals(business.getBelong())){
				if(photos!=null && photos.size()>0){
					pd = DialogUtil.createLoadingDialog(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_pic_is_loading"), false);
					pd.show();
					// A null entry is a TTG image that failed to download. OTHER_HANDLER2 dismisses
					// the dialog and reports that the image is unavailable.
					if(uriList.get(index) != null){
						handler.sendMessage(handler.obtainMessage(ConstantUtil.OTHER_HANDLER1,uriList.get(index)));
					}else{
						handler.sendMessage(handler.obtainMessage(ConstantUtil.OTHER_HANDLER2,null));
					}
				}else{
					AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_biz_pic_empty"));
				}
				
			}else if("TTG".equals(business.getBelong())){
				if(ttgBizPics!=null && ttgBizPics.size()>0){
					pd = DialogUtil.createLoadingDialog(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_pic_is_loading"), false);
					pd.show();
					if(uriList.get(index) != null){
						handler.sendMessage(handler.obtainMessage(ConstantUtil.OTHER_HANDLER1,uriList.get(index)));
					}else{
						handler.sendMessage(handler.obtainMessage(ConstantUtil.OTHER_HANDLER2,null));
					}
				}else{
					AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_biz_pic_empty"));
				}
				
			}
			
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		// Request code 1 is the one toRelatedBusiness uses when starting the related-business
		// screen.
		case 1:
			if(data != null){
				String result = data.getStringExtra("result");
				relatedCname = data.getStringExtra("relatedCname");
				// Only a result of "success" marks the business related; any other result, or no
				// data, changes nothing.
				if("success".equals(result)){
					handler.sendEmptyMessage(ConstantUtil.RELATED_BUSINESS_HANDLER);
				}
			}
			break;
		// RESULT_CODE_ADDCARD is the add-card screen. The returned card becomes the current card via
		// ADD_CARD_HANDLER.
		case ConstantUtil.RESULT_CODE_ADDCARD:
			if(data != null){
				UserCard userCard = (UserCard)data.getSerializableExtra("userCard");
				handler.sendMessage(handler.obtainMessage(ConstantUtil.ADD_CARD_HANDLER,userCard));
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Starts relating the business to the user's card, but only after GET_HANDLER has run and only
	 * if not already related.
	 */
	public void toRelatedBusiness(View v){
		if(!isLoadFinish){
			AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_data_not_load_finish"));
			return;
		}
		if(isRelated){
			AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_has_related"));
		}else{
			// Without a current card holding a card number, the user is offered the add-card
			// screen instead of the related screen.
			if(SystemConfig.currentUserCard == null || ValidateUtil.isEmpty(SystemConfig.currentUserCard.getCardno())){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(MR.getStringByName(context, "whb_tip_title"));
				builder.setMessage(MR.getStringByName(context, "whb_no_bank_tip_message"));
				builder.setNegativeButton(MR.getStringByName(context, "whb_cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(MR.getStringByName(context, "whb_ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(WhbBizInfoActivity.this,WhbAddUniCardActivity.class);
						// The add-card screen is started with selectStatus "Y", and its result
						// comes back under RESULT_CODE_ADDCARD.
						intent.putExtra("selectStatus", "Y");
						startActivityForResult(intent,ConstantUtil.RESULT_CODE_ADDCARD);
					}
				});
				builder.create().show();
			}else{
				Intent intent = new Intent(WhbBizInfoActivity.this,WhbRelatedBusinessActivity.class);
				// The whole business object is passed on, so the related screen works from the
				// same data as this one.
				intent.putExtra("business", business);
				startActivityForResult(intent,1);
			}
		}
	}
	public void toShare(View v){
		// showDialog caches the dialog for SELECT_SHARE_DIALOG. Item 0 shares to a chat and item 1 to the
		// timeline, matching the shareTypes order.
		showDialog(ConstantUtil.SELECT_SHARE_DIALOG);
	}
	
	@Override
	public Dialog onCreateDialog(int id){
			switch (id){
			case ConstantUtil.SELECT_SHARE_DIALOG:
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setTitle(MR.getStringByName(context, "whb_select_share_type"));
				b.setItems(shareTypes,new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case 0:
							shareTextAndPic();
							break;
						case 1:
							shareToWXTimeline();
							break;
						default:
							break;
						}
						// The dialog is dismissed after either share starts, or after an unknown
						// index.
						dialog.dismiss();
					}
				});
				return b.create();
				default:
					return null;
		}
	}
	
	/**
	 * Asks the host's listener to show a map at the business's coordinates and address; nothing is
	 * requested when no listener is registered.
	 */
	public void openMap(View v){
		if(bizInfo == null){
			AlertMsg.ToastLong(WhbBizInfoActivity.this, MR.getStringByName(context, "whb_data_not_load_finish"));
			return;
		}
		WHBListener listener = WHBClient.getInstance().getWHBListener();
		AlertMsg.ToastLong(this, "打开地图");
		RequestMapParam requestMapParam = new RequestMapParam();
		// Coordinates are stored as strings and parsed with Double.valueOf; an empty value leaves
		// that coordinate unset.
		if(ValidateUtil.isNotEmpty(bizInfo.getLat())){
			requestMapParam.setLatitude(Double.valueOf(bizInfo.getLat()));
		}
		if(ValidateUtil.isNotEmpty(bizInfo.getLng())){
			requestMapParam.setLongitude(Double.valueOf(bizInfo.getLng()));
		}
		requestMapParam.setContent(bizInfo.getAddress());
		
		if(listener!=null){
			listener.OnRequestMap(requestMapParam);
		}
	}
	/**
	 * Dials the first number in bizPhones; bookNumIV is made visible only when bizPhones is
	 * non-empty.
	 */
	public void makePhone(View v){
		System.out.println("bizPhones="+bizPhones);
		String[] mItems = bizPhones.split(",");
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent =new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mItems[0]));  
        startActivity(intent);  
	}
	
	
    private IWXAPI api;
    /**
     * Shares the business as a web page to a single chat; only EMATCH businesses have a share URL,
     * so TTG returns without sending.
     */
    private void shareTextAndPic(){
        if (api==null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        if("EMATCH".equals(business.getBelong()) ){
        	webpage.webpageUrl = ConstantUtil.WECHAT_SHARE_URL+business.getBid();
        	 System.out.println(webpage.webpageUrl);
        }else{
        	return;
        }
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = business.getBusinessName();
        // The description reuses the coupon text already shown on screen, including related coupon
        // names if set.
        mediaMessage.description = MR.getStringByName(context, "whb_biz_coupon_tip1")+"\n"+bizCouponsTv.getText().toString();
        
        if(photoList!=null && photoList.size()>0){
        	 // The thumbnail comes from the first pager image, scaled to a THUMB_SIZE square.
        	 Bitmap bmp =((BitmapDrawable)photoList.get(0).getDrawable()).getBitmap();
	   		 Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, ConstantUtil.THUMB_SIZE, ConstantUtil.THUMB_SIZE, true);
	         mediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction string lets the SDK's response be matched to this request.
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        System.out.println("请求分享朋友");
        api.sendReq(req);
    }
    
	/**
	 * Same message as shareTextAndPic but sent to the timeline, and only when the installed app's
	 * supported API level reaches TIMELINE_SUPPORTED_VERSION.
	 */
	private void shareToWXTimeline(){
		if (api==null) {
            return;
        }
		// getWXAppSupportAPI reports the API level of the installed app; a lower value shows a
		// toast instead of sharing.
		int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= ConstantUtil.TIMELINE_SUPPORTED_VERSION) {
        	WXWebpageObject webpage = new WXWebpageObject();
            if("EMATCH".equals(business.getBelong()) ){
            	webpage.webpageUrl = ConstantUtil.WECHAT_SHARE_URL+business.getBid();
            }else{
            	return;
            }
            WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
            mediaMessage.title = business.getBusinessName();
            mediaMessage.description = MR.getStringByName(context, "whb_biz_coupon_tip1")+"\n"+bizCouponsTv.getText().toString();
            
            if(photoList!=null && photoList.size()>0){
            	 Bitmap bmp =((BitmapDrawable)photoList.get(0).getDrawable()).getBitmap();
    	   		 Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, ConstantUtil.THUMB_SIZE, ConstantUtil.THUMB_SIZE, true);
    	         mediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
            }
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = mediaMessage;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            System.out.println("请求分享朋友圈");
            api.sendReq(req);
        } else {
            Toast.makeText(this, "您的微信版本不支持分享到朋友圈", Toast.LENGTH_LONG).show();
        }
	}
	
    /**
     * Appends the current millisecond count to the type, e.g. type "webpage" at millis 12345 gives
     * "webpage12345"; a null type gives just the millis.
     */
    private String buildTransaction(final String type){
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
        	new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
    }
	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void back(View v){
		finish();
	}
}
