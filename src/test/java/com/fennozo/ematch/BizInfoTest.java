/*
 * Robolectric tests of the business detail screen WhbBizInfoActivity. They cover details and
 * photos, dialing, the map request sent to WHBListener, sharing, linking a coupon to the user's
 * card, businesses without photos, linking without a card, and refused links. Each test first logs
 * in through the account screen so the login id is in preferences. It then finds the business
 * through SearchEngineService the way the list does, and opens the detail screen with that result
 * as the business extra. WXAPIFactory.lastReq is cleared before each test so share checks see only
 * that test's request.
 */
package com.fennozo.ematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fennozo.ematch.model.InqueryBusinessInfo;
import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.service.SearchEngineService;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.view.WhbAddUniCardActivity;
import com.fennozo.ematch.view.WhbBizInfoActivity;
import com.fennozo.ematch.view.WhbRelatedBusinessActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with Robolectric's native graphics mode, so bitmap work done by the screen runs for real;
 * the photo checks look at the written file length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizInfoTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// lastReq is static, so without this a share from an earlier test could satisfy a null
		// check.
		WXAPIFactory.lastReq = null;
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void detailShowsInfoAndPhotosOfBothKinds() throws Exception {
		login("kc1001", "tk1001");
		WhbBizInfoActivity a = open(1);
		assertEquals("小肥羊火锅(徐家汇店)", text(a, "bizNameTv"));
		assertEquals("内蒙古风味火锅，汤底鲜美，无需蘸料。", text(a, "bizDescTv"));
		assertEquals("漕溪北路88号", text(a, "bizAddressTv"));
		assertEquals("优惠：满100减20或周二锅底半价", text(a, "bizCouponsTv"));
		// Business 1 has three photos, so there are three pages and the first three dots are
		// visible.
		assertPhotos(a, 3, 3);
		ViewGroup pager = (ViewGroup) view(a, "photoViewPager");
		pager.getChildAt(0).performClick();
		idle();
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, show.getAction());
		assertEquals("image/*", show.getType());
		File cached = new File(ConstantUtil.bizHeadCache + "/1", "biz11_20140101.png");
		assertEquals(Uri.fromFile(cached), show.getData());
		// A non-empty file shows the image was really downloaded and written, not just named.
		assertTrue(cached.length() > 0);

		// Business 2 shows the second kind of photo: its files go in the bizHeadCache/2 folder
		// with names starting bizttg_2_1.
		WhbBizInfoActivity t = open(2);
		assertEquals("海底捞火锅(人民广场店)", text(t, "bizNameTv"));
		assertPhotos(t, 2, 2);
		((ViewGroup) view(t, "photoViewPager")).getChildAt(0).performClick();
		idle();
		File pic = new File(shadowOf(t).getNextStartedActivity().getData().getPath());
		assertEquals(new File(ConstantUtil.bizHeadCache, "2"), pic.getParentFile());
		assertTrue(pic.getName().startsWith("bizttg_2_1") && pic.length() > 0);
	}

	@Test
	public void callDialsTheFirstNumber() throws Exception {
		login("kc1001", "tk1001");
		WhbBizInfoActivity a = open(3);
		// Business 3 has a booking number, so the icon shows. The dial intent carries only the
		// first of its numbers.
		assertEquals(View.VISIBLE, view(a, "bookNumIV").getVisibility());
		view(a, "bookNumIV").performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-62881003", dial.getData().toString());
	}

	@Test
	public void mapHandsTheListenerTheBusinessLocation() throws Exception {
		final RequestMapParam[] asked = new RequestMapParam[1];
		// The listener records the map parameter it is handed and returns true to claim the
		// request.
		WHBClient.getInstance().setWHBListener(new WHBListener() {
			public boolean OnRequestMap(RequestMapParam param) {
				asked[0] = param;
				return true;
			}
		});
		login("kc1001", "tk1001");
		WhbBizInfoActivity a = open(1);
		((View) view(a, "bizAddressTv").getParent()).performClick();
		// Coordinates come from the fetched business info and are compared with a tolerance of
		// 1e-9.
		assertEquals(31.192, asked[0].getLatitude(), 1e-9);
		assertEquals(121.437, asked[0].getLongitude(), 1e-9);
		assertEquals("漕溪北路88号", asked[0].getContent());
		// 服务器不通，商家信息没取到：只提示，不请求地图
		Intent intent = new Intent().putExtra("business", business("SEARCH", 2));
		StandIn.stop();
		asked[0] = null;
		WhbBizInfoActivity down = Robolectric.buildActivity(WhbBizInfoActivity.class, intent).setup().get();
		// The progress bar is hidden even when the fetch fails, so this wait still ends.
		StandIn.waitUntil(() -> view(down, "progressBar").getVisibility() == View.GONE);
		((View) view(down, "bizAddressTv").getParent()).performClick();
		assertNull(asked[0]);
		assertEquals("数据尚未加载完成，请稍候", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheEmatchPageToWeChat() throws Exception {
		login("kc1001", "tk1001");
		WhbBizInfoActivity a = open(1);
		AlertDialog dialog = share(a);
		// The first item shares to one friend and the second to the timeline, matching the scenes
		// checked below.
		assertEquals("分享给微信好友", dialog.getListView().getAdapter().getItem(0));
		assertEquals("分享到朋友圈", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(0);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		// The shared page URL is ConstantUtil.WECHAT_SHARE_URL followed by the bid. The
		// description ends with a new line and the coupon line.
		assertEquals(ConstantUtil.WECHAT_SHARE_URL + "1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("小肥羊火锅(徐家汇店)", req.message.title);
		assertTrue(req.message.description.endsWith("\n优惠：满100减20或周二锅底半价"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// share() opens a fresh dialog each time; picking the second item sends a request with the
		// timeline scene.
		shadowOf(share(a)).clickOnItem(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
	}

	@Test
	public void relateRecordsTheChosenCoupon() throws Exception {
		login("kc1001", "tk1001");
		WhbBizInfoActivity a = open(2);
		WhbRelatedBusinessActivity r = relateScreen(a);
		assertEquals("工商银行", text(r, "tvBankName"));
		assertEquals("借记卡", text(r, "tvCardType"));
		assertEquals("6222 **** **** 9005", text(r, "tvCardNo"));
		assertEquals("积分：500", text(r, "tvCardPoint"));
		assertEquals("海底捞火锅(人民广场店)", text(r, "bizNameTV"));
		assertEquals("9折优惠", text(r, "radioButton1"));
		assertEquals("免费果盘", text(r, "radioButton2"));
		((RadioButton) view(r, "radioButton1")).setChecked(true);
		button(r, "whb_sure_related").performClick();
		StandIn.waitUntil(r::isFinishing);
		// The relate screen's result is handed back to the detail screen, which then marks the
		// business as related.
		shadowOf(a).receiveResult(r.getIntent(), Activity.RESULT_OK, shadowOf(r).getResultIntent());
		StandIn.waitUntil(() -> "已关联".equals(text(a, "relateBusinessTV")));
		assertEquals("优惠：【已关联】9折优惠", text(a, "bizCouponsTv"));
		assertEquals(a.getResources().getIdentifier("whb_five_star_solid", "drawable", a.getPackageName()),
				shadowOf(((ImageView) view(a, "relatedImageView")).getDrawable()).getCreatedFromResId());
		Toast toast = ShadowToast.getLatestToast();
		// The success toast uses a custom view, so its text is read from the myToastText view
		// inside it.
		assertEquals("关联成功：9折优惠", ((TextView) MR.getViewByIdName(a, toast.getView(), "myToastText")).getText().toString());

		// Reopening the screen still shows the link, and the business is now found in the RELATED
		// scope, so the link was stored on the server.
		WhbBizInfoActivity again = open(2);
		assertEquals("已关联", text(again, "relateBusinessTV"));
		assertEquals("优惠：【已关联】9折优惠", text(again, "bizCouponsTv"));
		assertNotNull(business("RELATED", 2));
	}

	@Test
	public void noPhotosShowTheDefaultPictureAndTtgSharesNothing() throws Exception {
		login("kc1001", "tk1001");
		WhbBizInfoActivity e = open(9);
		// Business 9 has no photos: one default page, no dots and no booking icon.
		assertPhotos(e, 1, 0);
		assertEquals(View.GONE, view(e, "bookNumIV").getVisibility());
		WhbBizInfoActivity t = open(4);
		assertPhotos(t, 1, 0);
		// Business 4 also has no photos, and neither share choice sends a request, so lastReq
		// stays null.
		shadowOf(share(t)).clickOnItem(0);
		shadowOf(share(t)).clickOnItem(1);
		assertNull(WXAPIFactory.lastReq);
	}

	@Test
	public void relateWithoutCardOffersTheAddCardScreen() throws Exception {
		// User kc1002 has no card, so trying to link asks whether to add one first.
		login("kc1002", "tk1002");
		WhbBizInfoActivity a = open(4);
		relateRow(a).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定银行卡，是否现在添加？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(WhbAddUniCardActivity.class.getName(), add.getComponent().getClassName());
		// The add screen is opened for a result with selectStatus "Y". After its result comes
		// back, the new card is the current card.
		assertEquals("Y", add.getStringExtra("selectStatus"));
		WhbAddUniCardActivity adding = Robolectric.buildActivity(WhbAddUniCardActivity.class, add).setup().get();
		((TextView) view(adding, "cardNoEditText")).setText("6225880123456783");
		view(adding, "addUniCardBtn").performClick();
		StandIn.waitUntil(adding::isFinishing);
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
		idle();
		assertEquals("6225880123456783", SystemConfig.currentUserCard.getCardno());
		assertEquals("Y", SystemConfig.currentUserCard.getSelectStatus());
	}

	@Test
	public void relateRefusedWithoutAChoiceARejectedNameOrNoServer() throws Exception {
		login("kc1001", "tk1001");
		WhbRelatedBusinessActivity r = relateScreen(open(16));
		// With no coupon chosen, only a toast appears, before any request.
		button(r, "whb_sure_related").performClick();
		assertEquals("请选择一项附加优惠", ShadowToast.getTextOfLatestToast());
		RadioButton first = (RadioButton) view(r, "radioButton1");
		CharSequence offered = first.getText();
		// A coupon name the business does not offer makes the server refuse the link.
		first.setText("不存在的优惠");
		first.setChecked(true);
		button(r, "whb_sure_related").performClick();
		StandIn.waitUntil(() -> "关联商家失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// 当前卡已不在(如进程重建后)：服务器拒绝，等待框关掉
		SystemConfig.currentUserCard = null;
		first.setText(offered);
		// The toast is reset so that the wait cannot match the identical text left by the previous
		// refusal.
		ShadowToast.reset();
		button(r, "whb_sure_related").performClick();
		StandIn.waitUntil(() -> "关联商家失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StandIn.stop();
		button(r, "whb_sure_related").performClick();
		// With StandIn stopped, the request times out. The toast says so and the relate screen
		// stays open.
		StandIn.waitUntil(() -> "连接服务器超时，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
	}

	/** 像宿主一样打开我的账户界面，等到登录信息存好 */
	private static void login(String uid, String token) throws Exception {
		StandIn.openAccount(StandIn.param(uid, token));
		// Waits until the account screen has saved a non-empty login id in preferences.
		StandIn.waitUntil(() -> !prefs().getString("loginUserId", "").isEmpty());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ematch_shared", Context.MODE_PRIVATE);
	}

	/** 和商家列表一样检索当前城市的商家，取出其中的一个 */
	private static ResultBusiness business(String scope, int bid) {
		InqueryBusinessInfo q = new InqueryBusinessInfo();
		q.setUserid(prefs().getString("loginUserId", ""));
		q.setScope(scope);
		q.setArea(SystemConfig.currentCity);
		// The current position is sent as latitude and longitude joined by a backtick.
		q.setCurrLocation(SystemConfig.lat + "`" + SystemConfig.lon);
		q.setHasCoupon("Y");
		// Only the first page of up to 30 results is searched. A bid that is not on it gives null.
		for (ResultBusiness b : SearchEngineService.searchBusinessService(
				SearchEngineService.genSearchBusinessConditionXml(q), 1, 30).getResultBusiness()) {
			if (b.getBid() == bid) {
				return b;
			}
		}
		return null;
	}

	/** 打开商家详情，等到信息和图片都加载完 */
	private static WhbBizInfoActivity open(int bid) throws Exception {
		Intent intent = new Intent().putExtra("business", business("SEARCH", bid));
		WhbBizInfoActivity a = Robolectric.buildActivity(WhbBizInfoActivity.class, intent).setup().get();
		// The progress bar disappearing marks the end of loading, for both the info and the
		// photos.
		StandIn.waitUntil(() -> view(a, "progressBar").getVisibility() == View.GONE);
		return a;
	}

	/** 图片页数、显示的指示点数，进度条已隐藏 */
	private static void assertPhotos(WhbBizInfoActivity a, int pages, int dots) {
		assertEquals(pages, ((ViewPager) view(a, "photoViewPager")).getAdapter().getCount());
		// There are four dot views, dot1 to dot4. The first dots of them must be visible and the
		// rest hidden.
		for (int i = 1; i <= 4; i++) {
			assertEquals(i <= dots ? View.VISIBLE : View.GONE, view(a, "dot" + i).getVisibility());
		}
		assertEquals(View.GONE, view(a, "progressBar").getVisibility());
	}

	private static AlertDialog share(WhbBizInfoActivity a) {
		button(a, "whb_share").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static View relateRow(WhbBizInfoActivity a) {
		return (View) view(a, "relateBusinessTV").getParent();
	}

	/** 点关联商家，跑起打开的关联界面 */
	private static WhbRelatedBusinessActivity relateScreen(WhbBizInfoActivity a) {
		relateRow(a).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WhbRelatedBusinessActivity.class, started).setup().get();
	}

	/** 按文字找到按钮(布局里没有id) */
	private static View button(Activity a, String stringName) {
		ArrayList<View> found = new ArrayList<View>();
		// Collects views whose text matches the named string resource and returns the first. With
		// no match, get(0) throws IndexOutOfBoundsException.
		a.getWindow().getDecorView().findViewsWithText(found, MR.getStringByName(a, stringName), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(Activity a, String name) {
		return a.findViewById(MR.getIdByIdName(a, name));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}
}
