/*
 * Drives the business list end to end under Robolectric, with native graphics so decoded pictures
 * have real pixels. Each test logs in user 1 through StandIn.openAccount and taps an account
 * button to get the list Intent. It then builds the list activity and waits until its headLoading
 * view is gone before checking rows, tab menus, search and city results. Screens the list starts
 * for a result are built separately, and their result is handed back with receiveResult, which
 * makes the list reload. Loads finish on other threads, so helpers poll with StandIn.waitUntil,
 * and idle() drains the main looper so posted UI work runs.
 */
package com.fennozo.ematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.view.WhbBizInfoActivity;
import com.fennozo.ematch.view.WhbBizListActivity;
import com.fennozo.ematch.view.WhbCurrentCityActivity;
import com.fennozo.ematch.view.WhbMyAccountActivity;
import com.fennozo.ematch.view.WhbSearchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 商家列表、关键字搜索和切换城市，对着替身服务器(上海17家商家，每页10家) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizListTest {

	/**
	 * Every screen built here loads over the network at once, so StandIn must be running before
	 * any test body starts.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	/**
	 * Tests that stop StandIn midway may end with it already stopped when this runs.
	 */
	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void listShowsPagesRefreshesAndOpensTheTappedRow() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		assertEquals("上海商家", text(list, "searchTitleBTN"));
		ListView rows = rows(list);
		// Eleven rows are one header at position 0 plus the first page of ten, so row() position 1
		// is the first business.
		assertEquals(11, rows.getCount());
		assertEquals("小肥羊火锅(徐家汇店)", row(rows, 1, "businessName"));
		assertEquals("[徐汇区]漕溪北路88号", row(rows, 1, "bizAddress"));
		assertEquals("满100减20或周二锅底半价", row(rows, 1, "couponNames"));
		assertEquals("5.3km", row(rows, 1, "locRange"));
		assertEquals("581m", row(rows, 2, "locRange"));
		assertEquals("暂无优惠", row(rows, 5, "couponNames"));

		// 滚到底加载第2页，17家全部显示后不再加载
		scrollToEnd(rows, 18);
		// Once the list holds all 17 businesses, the header plus 17 gives 18 rows, and selecting
		// the last row again must not ask for a third page.
		assertEquals("漫步者咖啡馆", row(rows, 17, "businessName"));
		rows.setSelection(rows.getCount() - 1);
		idle();
		assertEquals(18, rows.getCount());

		// 下拉刷新重新加载第1页
		rows.setSelection(0);
		idle();
		// A press near the top, a move down 190 pixels and a release make up the pull gesture on
		// the list.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
		// The refresh replaces the rows instead of appending, so the count drops from 18 back to
		// 11.
		StandIn.waitUntil(() -> rows.getCount() == 11);

		// 点第3行打开这一行的商家
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		// The position passed to the click counts the header, and the business at position 3 has
		// bid 3.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(WhbBizInfoActivity.class.getName(), started.getComponent().getClassName());
		ResultBusiness business = (ResultBusiness) started.getSerializableExtra("business");
		assertEquals(3, business.getBid());
		assertEquals(row(rows, 3, "businessName"), business.getBusinessName());
	}

	@Test
	public void reusedRowShowsOnlyItsOwnPicture() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		ListView rows = rows(list);
		// 图片按序加载完再交回主线程：行先给有图的海底捞，再复用给没图的漫咖啡
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		View row = rows.getAdapter().getView(2, null, rows);
		// The row view from position 2 is reused for position 4 before either result is handled,
		// so the later load, which has no picture, must decide what the row shows.
		rows.getAdapter().getView(4, row, rows);
		idle();
		ImageView photo = (ImageView) row.findViewById(MR.getIdByIdName(list, "businessPhoto"));
		int moren = MR.getIdByDrawableName(list, "whb_moren");
		// whb_moren is the placeholder a row shows when its business has no picture.
		assertEquals(moren, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// 同一行再显示海底捞：它的图只解码一次，适配器只记这一张
		rows.getAdapter().getView(2, row, rows);
		rows.getAdapter().getView(2, row, rows);
		idle();
		assertNotEquals(moren, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// 显示的是海底捞缓存的图本身，不是空白图
		Bitmap own = BitmapFactory.decodeFile(new File(ConstantUtil.bizHeadCache, "bizimage2_s.png").getPath());
		Bitmap picture = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(own.getPixel(0, 0), picture.getPixel(0, 0));
		Object adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// viewList is a private adapter field, read by reflection; the photo must appear once even
		// though getView ran three times for the same row view.
		List<?> shown = ReflectionHelpers.getField(adapter, "viewList");
		assertEquals(1, Collections.frequency(shown, photo));
	}

	@Test
	public void tabMenusReloadTheListWithTheirFilter() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		// Position 0 of the area menu is 全部区域, so position 1 picks the first district; the filters
		// add up across tabs until one is changed.
		ListView area = choose(list, 0, 1);
		assertEquals("全部区域", ((TextView) area.getAdapter().getView(0, null, area)).getText());
		assertEquals("黄浦区", tab(list, 0));
		assertEquals("[2, 4, 5, 12, 14]", bids(list));
		choose(list, 2, 1);
		assertEquals("美食", tab(list, 2));
		assertEquals("[2, 4, 12]", bids(list));
		choose(list, 1, 1);
		assertEquals("离我最近", tab(list, 1));
		// Nearest-first sorting keeps the same three businesses but reorders them.
		assertEquals("[2, 12, 4]", bids(list));
		choose(list, 0, 0);
		assertEquals("全部区域", tab(list, 0));
		// Setting the area back to all keeps the category and sort choices, which leaves nine
		// businesses.
		assertEquals("[2, 12, 4, 9, 3, 11, 17, 1, 16]", bids(list));
	}

	@Test
	public void keywordFromSearchScreenReloadsTheList() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		// Nearest-first is set here so the next assertions can show that a new keyword resets the
		// sort.
		choose(list, 1, 1);
		WhbSearchActivity search = open(list, "search", WhbSearchActivity.class);
		GridView hot = (GridView) v(search, "hotGridView");
		View first = hot.getAdapter().getView(0, null, hot);
		assertEquals("火锅", ((TextView) first).getText().toString());
		// Tapping a hot keyword finishes the search screen at once with RESULT_OK and the keyword
		// in keywordContent.
		hot.performItemClick(first, 0, 0);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("火锅", shadowOf(search).getResultIntent().getStringExtra("keywordContent"));
		answer(list, search);
		assertEquals("搜索\"火锅\"", text(list, "searchTitleTV"));
		// 新的搜索重置了离我最近，按默认顺序
		assertEquals("默认排序", tab(list, 1));
		assertEquals("[1, 2, 9, 16]", bids(list));

		// 输入关键字后按键盘的搜索键
		search = open(list, "search", WhbSearchActivity.class);
		TextView box = (TextView) v(search, "autoComplete");
		box.setText("咖啡");
		// The editor action with IME_ACTION_SEARCH is what submits the typed keyword, just as a
		// hot keyword tap does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		assertEquals("咖啡", shadowOf(search).getResultIntent().getStringExtra("keywordContent"));
	}

	@Test
	public void cityFromCityScreenLoadsItsDistrictsAndReloadsTheList() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		WhbCurrentCityActivity city = open(list, "searchTitleBTN", WhbCurrentCityActivity.class);
		ListView cities = (ListView) v(city, "lv_citylist");
		String[] names = MR.getArrayByName(city, "whb_cityarr");
		// The city list is the GPS city row plus one row for each entry of whb_cityarr.
		assertEquals(names.length + 1, cities.getCount());
		assertEquals("上海", row(cities, 0, "tv_gpscity"));
		for (int i = 1; i < cities.getCount(); i++) {
			// Rows 1 and 12 carry their name in tv_gpscity, all other city rows in tv_cityname.
			assertEquals(names[i - 1], row(cities, i, i == 1 || i == 12 ? "tv_gpscity" : "tv_cityname"));
		}
		// After scrolling, the last laid-out child is checked, not only a view built by the
		// adapter.
		cities.setSelection(cities.getCount() - 1);
		idle();
		View last = cities.getChildAt(cities.getChildCount() - 1);
		assertEquals("沈阳", ((TextView) last.findViewById(MR.getIdByIdName(city, "tv_cityname"))).getText().toString());

		// Position 3 is 北京; the city screen finishes only after that city's districts have been
		// fetched into SystemConfig.districts.
		cities.performItemClick(cities.getAdapter().getView(3, null, cities), 3, 3);
		StandIn.waitUntil(() -> city.isFinishing());
		assertEquals("[东城区, 西城区, 朝阳区, 海淀区]", Arrays.toString(SystemConfig.districts));
		assertEquals("北京", shadowOf(city).getResultIntent().getStringExtra("cityName"));
		answer(list, city);
		assertEquals("北京商家", text(list, "searchTitleBTN"));
		assertEquals("[18, 19, 20, 21, 22]", bids(list));
		// The area menu is rebuilt from the new districts: 全部区域 plus four gives 5 entries, and
		// position 3 is the third district.
		ListView area = choose(list, 0, 3);
		assertEquals(5, area.getCount());
		assertEquals("海淀区", ((TextView) area.getAdapter().getView(4, null, area)).getText());
		assertEquals("[19, 22]", bids(list));
	}

	@Test
	public void cancelledOrUnmatchedSearchAndRelatedScope() throws Exception {
		WhbMyAccountActivity account = account();
		WhbBizListActivity list = openList(account, "button2");
		// 返回键不带结果，列表不变
		WhbSearchActivity search = open(list, "search", WhbSearchActivity.class);
		((ViewGroup) v(search, "autoComplete").getParent()).getChildAt(0).performClick();
		// The first child beside the search box acts as the back button and ends the screen
		// without a result.
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		assertNull(shadowOf(search).getResultIntent());
		// A cancelled result with a null Intent must leave the title and the 11 rows unchanged.
		answer(list, search);
		assertEquals("上海商家", text(list, "searchTitleBTN"));
		assertEquals(11, rows(list).getCount());

		// 没有商家符合的关键字：显示暂无数据
		search = open(list, "search", WhbSearchActivity.class);
		TextView box = (TextView) v(search, "autoComplete");
		box.setText("榴莲");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		answer(list, search);
		assertEquals("搜索\"榴莲\"", text(list, "searchTitleTV"));
		// A keyword with no matches shows the loadingFail panel and hides the list instead of
		// showing an empty list.
		assertEquals(View.VISIBLE, v(list, "loadingFail").getVisibility());
		assertEquals(View.GONE, rows(list).getVisibility());
		assertEquals("暂无数据", text(list, "tvLoadFail"));

		// 已关联商家：只有用户1关联的商家12，没有切换城市和搜索
		WhbBizListActivity related = openList(account, "button1");
		assertEquals("已关联商家", text(related, "searchTitleTV"));
		assertEquals(View.GONE, v(related, "searchTitleBTN").getVisibility());
		assertEquals(View.GONE, v(related, "search").getVisibility());
		assertEquals("[12]", bids(related));
	}

	@Test
	public void serverDownShowsFailureAndRetriesAndUnknownCityStays() throws Exception {
		WhbBizListActivity list = openList(account(), "button2");
		WhbCurrentCityActivity city = open(list, "searchTitleBTN", WhbCurrentCityActivity.class);
		ListView cities = (ListView) v(city, "lv_citylist");
		assertEquals("天津", row(cities, 14, "tv_cityname"));
		// Position 14 is 天津, whose district fetch fails, so the screen stays open and
		// SystemConfig.currentCity keeps 上海.
		cities.performItemClick(cities.getAdapter().getView(14, null, cities), 14, 14);
		StandIn.waitUntil(() -> "切换城市失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(city.isFinishing());
		assertEquals("上海", SystemConfig.currentCity);

		// 翻页时服务器不通：失败面板和提示
		StandIn.stop();
		ListView rows = rows(list);
		// Selecting the last row asks for page 2 while StandIn is stopped, so that load fails.
		rows.setSelection(rows.getCount() - 1);
		View fail = v(list, "loadingFail");
		StandIn.waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals("连接服务器超时，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, rows.getVisibility());
		// 连点两次重试：第二次在第一次的结果显示前就失败，不崩溃，面板留着
		StandIn.start();
		// The activity's private handler is read so the test can see queued messages before the
		// looper runs them.
		Handler handler = (Handler) ReflectionHelpers.getField(list, "handler");
		fail.performClick();
		// The first retry runs with StandIn up, and its message 1 is left in the queue on purpose.
		queued(handler, 1);
		StandIn.stop();
		fail.performClick();
		// The second retry fails and queues message 3 behind message 1 before idle() handles both
		// in order.
		queued(handler, 3);
		idle();
		assertEquals(View.VISIBLE, fail.getVisibility());
		// 服务器恢复后点面板重新加载，翻页照常
		StandIn.start();
		// With StandIn back, a tap on the panel reloads page 1 and later pages work again.
		fail.performClick();
		loaded(list);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(11, rows.getCount());
		scrollToEnd(rows, 18);
	}

	private static WhbMyAccountActivity account() throws Exception {
		// Logs in user 1 with the kc1001/tk1001 pair.
		WhbMyAccountActivity account = StandIn.openAccount(StandIn.param("kc1001", "tk1001")).get();
		// button2 only becomes visible once the account screen has finished its own load.
		StandIn.waitUntil(() -> v(account, "button2").getVisibility() == View.VISIBLE);
		return account;
	}

	private static WhbBizListActivity openList(WhbMyAccountActivity account, String button) throws Exception {
		v(account, button).performClick();
		// The list is built from the exact Intent the account screen started, so its extras pick
		// the scope.
		Intent intent = shadowOf(account).getNextStartedActivity();
		WhbBizListActivity list = Robolectric.buildActivity(WhbBizListActivity.class, intent).setup().get();
		loaded(list);
		return list;
	}

	/** 点列表界面的按钮，起动它打开的界面 */
	private static <T extends Activity> T open(WhbBizListActivity list, String id, Class<T> screen) {
		v(list, id).performClick();
		// Peeking leaves the request queued, so answer() can later take it with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** 把界面的结果交回列表，等列表加载完 */
	private static void answer(WhbBizListActivity list, Activity screen) throws Exception {
		// Pops the pending request and delivers the other screen's result code and Intent, which
		// may be null after a cancel.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		loaded(list);
	}

	/** 点第tab个筛选按钮，在弹出菜单里点第position行，等列表重新加载；返回菜单的列表 */
	private static ListView choose(WhbBizListActivity list, int tab, int position) throws Exception {
		((ViewGroup) v(list, "expandTabView")).getChildAt(tab).performClick();
		// The tab's menu is the latest popup the application opened, and it must be showing before
		// a row is picked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		// Picking a row has to close the popup before the list reloads.
		assertFalse(popup.isShowing());
		loaded(list);
		return menu;
	}

	private static String tab(WhbBizListActivity list, int tab) {
		// Each tab button's text shows the option last chosen on that tab.
		return ((TextView) ((ViewGroup) v(list, "expandTabView")).getChildAt(tab)).getText().toString();
	}

	private static String bids(WhbBizListActivity list) {
		List<Integer> bids = new ArrayList<Integer>();
		// Starting at 1 skips the header; for example, three rows after the header give "[2, 4,
		// 12]".
		for (int i = 1; i < rows(list).getCount(); i++) {
			bids.add(((ResultBusiness) rows(list).getItemAtPosition(i)).getBid());
		}
		return bids.toString();
	}

	private static void scrollToEnd(ListView rows, int count) throws Exception {
		// Selecting the last row starts the next page; the wait ends when the row count reaches
		// the given total.
		rows.setSelection(rows.getCount() - 1);
		StandIn.waitUntil(() -> rows.getCount() == count);
	}

	private static void loaded(Activity list) throws Exception {
		// headLoading goes away once a load has finished, whether it filled the list or showed the
		// failure panel.
		StandIn.waitUntil(() -> v(list, "headLoading").getVisibility() == View.GONE);
	}

	/** 不转主线程，等后台线程把消息放进队列 */
	private static void queued(Handler handler, int what) throws Exception {
		// Polls up to 500 times at 20 ms, about 10 seconds, without running the looper, so the
		// message stays queued.
		for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(what));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView rows(Activity list) {
		return (ListView) v(list, "searchBizList");
	}

	private static String row(ListView list, int position, String id) {
		// Builds a fresh row with no convertView, so any position can be read, including rows not
		// laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(MR.getIdByIdName(list.getContext(), id))).getText().toString();
	}

	private static View v(Activity activity, String id) {
		return activity.findViewById(MR.getIdByIdName(activity, id));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) v(activity, id)).getText().toString();
	}
}
