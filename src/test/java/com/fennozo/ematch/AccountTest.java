/*
 * Robolectric tests that drive the account flow the way a host app would. They cover WHBClient
 * init and open starting WhbMyAccountActivity, the current-card display, the gold-for-points
 * dialog, a wrong token, a user without gold and a user who adds a first card. Each test relies on
 * fixed replies for the partner ids kc1001 to kc1003 while StandIn is started. setUp resets the
 * WHBClient singleton so that each test begins uninitialized.
 */
package com.fennozo.ematch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.view.WhbAddUniCardActivity;
import com.fennozo.ematch.view.WhbBizListActivity;
import com.fennozo.ematch.view.WhbMyAccountActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 宿主打开我的账户、账户界面、金币兑换积分
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Paired with StandIn.stop() in tearDown, so each test starts and ends it once.
		StandIn.start();
		// 单例在同一个测试进程里会留下前一个测试的init，清掉它，如同宿主进程新启动
		Field instance = WHBClient.class.getDeclaredField("instance");
		// setAccessible lets reflection write the field whatever its access modifier.
		instance.setAccessible(true);
		// The null target is used because the field is static, and the null value drops the
		// earlier instance.
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void hostOpensTheAccountScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// init must succeed before open will start anything.
		assertTrue(WHBClient.getInstance().init(app));
		assertTrue(WHBClient.getInstance().open(StandIn.param("kc1001", "tk1001")));
		// open starts the account screen from the application context, so the shadow application
		// records the started intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WhbMyAccountActivity.class.getName(), started.getComponent().getClassName());
		// The activity is built with the very intent open produced, so its extras reach the
		// screen.
		final Activity account = Robolectric.buildActivity(WhbMyAccountActivity.class, started).setup().get();
		// Loading finishes after setup, so the test waits until the bank name text is filled
		// before checking it.
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(account, "tvBankName").length() > 0;
			}
		});
		assertEquals("工商银行", text(account, "tvBankName"));
	}

	@Test
	public void openStartsNothingWithoutInitOrParam() {
		Application app = RuntimeEnvironment.getApplication();
		// open fails before init. After init, a null parameter fails as well, and neither call
		// starts an activity.
		assertFalse(WHBClient.getInstance().open(StandIn.param("kc1001", "tk1001")));
		WHBClient.getInstance().init(app);
		assertFalse(WHBClient.getInstance().open(null));
		assertNull(shadowOf(app).getNextStartedActivity());
		// 没带参数起动的账户界面：提示后关闭，不加载
		Activity account = Robolectric.buildActivity(WhbMyAccountActivity.class).setup().get();
		// Running the main looper lets the posted toast and finish call take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录信息验证错误：", ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void accountScreenShowsTheCurrentCard() throws Exception {
		Activity account = StandIn.openAccount(StandIn.param("kc1001", "tk1001")).get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The loading dialog is already hidden, but its tip text can still be read from its view.
		assertEquals("数据加载中…", text(ShadowDialog.getLatestDialog().findViewById(id(account, "tipTextView"))));
		assertEquals("工商银行", text(account, "tvBankName"));
		assertEquals("借记卡", text(account, "tvCardType"));
		// The masked number keeps the first four and last four digits of the card.
		assertEquals("6222 **** **** 9005", text(account, "tvCardNo"));
		assertEquals("积分：500", text(account, "tvCardPoint"));
		assertEquals(View.VISIBLE, view(account, "hasCardLayout").getVisibility());
		assertEquals(View.GONE, view(account, "noCardLayout").getVisibility());
		assertEquals(View.VISIBLE, view(account, "changeCardButton").getVisibility());
		assertEquals(View.VISIBLE, view(account, "buttonChangePoint").getVisibility());
		assertEquals("已关联商家", text(account, "button1"));
		view(account, "button1").performClick();
		Intent related = shadowOf(account).getNextStartedActivity();
		assertEquals(WhbBizListActivity.class.getName(), related.getComponent().getClassName());
		// Both buttons open the same business list, told apart only by the searchScope extra:
		// RELATED or SEARCH.
		assertEquals("RELATED", related.getStringExtra("searchScope"));
		view(account, "button2").performClick();
		assertEquals("SEARCH", shadowOf(account).getNextStartedActivity().getStringExtra("searchScope"));
		SharedPreferences shared = account.getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
		// Opening the account screen saves the login id and user name in the ematch_shared
		// preferences; BizInfoTest.login waits on this.
		assertEquals("1", shared.getString("loginUserId", null));
		assertEquals("13800000001", shared.getString("loginUsername", null));
		assertArrayEquals(new String[] {"黄浦区", "徐汇区", "静安区", "浦东新区"}, SystemConfig.districts);
	}

	@Test
	public void goldIsExchangedForCardPoints() throws Exception {
		Activity account = StandIn.openAccount(StandIn.param("kc1001", "tk1001")).get();
		view(account, "buttonChangePoint").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog starts from the user's 100 gold, shown as text and used as the seek bar
		// maximum.
		assertEquals("100", text(dialog.findViewById(id(account, "existingGoldNum"))));
		SeekBar seekBar = (SeekBar) dialog.findViewById(id(account, "seekbar"));
		assertEquals(100, seekBar.getMax());
		View root = dialog.getWindow().getDecorView();
		Button plus = StandIn.button(root, MR.getStringByName(account, "whb_plus"));
		// Progress traced from 0: three plus clicks reach 1, 2 and 3, and one minus brings it back
		// to 2.
		plus.performClick();
		plus.performClick();
		plus.performClick();
		StandIn.button(root, MR.getStringByName(account, "whb_minus")).performClick();
		assertEquals(2, seekBar.getProgress());
		seekBar.setProgress(20);
		// At progress 20, both the gold label and the point label read 20, so one gold gives one
		// point in this data.
		assertEquals("20", text(dialog.findViewById(id(account, "changeGoldNum"))));
		assertEquals("20", text(dialog.findViewById(id(account, "changePointNum"))));
		StandIn.button(root, MR.getStringByName(account, "whb_ok")).performClick();
		waitForToast("金币兑换积分成功");
		assertFalse(dialog.isShowing());
		// Reading the server again shows the exchange took effect: gold 100 - 20 = 80, and points
		// 500 + 20 = 520.
		UserCard server = KclzService.getKclzUserCurrCard("1", "kc1001", "13800000001", 21, "tk1001");
		assertEquals(80, server.getGold());
		assertEquals("520", server.getAvailableBalance());
		view(account, "buttonChangePoint").performClick();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// The second dialog is built from the updated gold, 80, not the original 100.
		assertEquals("80", text(second.findViewById(id(account, "existingGoldNum"))));
		assertEquals(80, ((SeekBar) second.findViewById(id(account, "seekbar"))).getMax());
	}

	@Test
	public void wrongTokenToastsTheLoginErrorAndCloses() throws Exception {
		Activity account = StandIn.openAccount(StandIn.param("kc1001", "tk9999")).get();
		// The server's reason follows the fixed prefix, and the screen closes itself.
		assertEquals("登录信息验证错误：令牌无效", ShadowToast.getTextOfLatestToast());
		assertTrue(account.isFinishing());
	}

	@Test
	public void userWithoutGoldGetsATipAndNoDialog() throws Exception {
		Activity account = StandIn.openAccount(StandIn.param("kc1003", "tk1003")).get();
		view(account, "buttonChangePoint").performClick();
		assertEquals("您没有可兑换的金币", ShadowToast.getTextOfLatestToast());
		// No gold means only a toast; no alert dialog is ever created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void userWithoutCardAddsOneAndSeesIt() throws Exception {
		Activity account = StandIn.openAccount(StandIn.param("kc1002", "tk1002")).get();
		// Without a card, the no-card layout shows, the exchange button is hidden and button1
		// offers to add a card.
		assertEquals(View.VISIBLE, view(account, "noCardLayout").getVisibility());
		assertEquals(View.GONE, view(account, "hasCardLayout").getVisibility());
		assertEquals(View.GONE, view(account, "buttonChangePoint").getVisibility());
		assertEquals("添加银行卡", text(account, "button1"));
		view(account, "button1").performClick();
		Intent toAdd = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(WhbAddUniCardActivity.class.getName(), toAdd.getComponent().getClassName());
		// selectStatus "Y" asks for the added card to become the current one.
		assertEquals("Y", toAdd.getStringExtra("selectStatus"));
		// 添加银行卡界面返回的卡(请求码5)
		final Activity add = Robolectric.buildActivity(WhbAddUniCardActivity.class, toAdd).setup().get();
		((TextView) view(add, "cardNoEditText")).setText("6228482002272846274");
		view(add, "addUniCardBtn").performClick();
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The add screen's result is handed back to the account screen as if the user returned.
		// Idling then lets the screen refresh.
		shadowOf(account).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(account, "hasCardLayout").getVisibility());
		assertEquals(View.GONE, view(account, "noCardLayout").getVisibility());
		assertEquals("农业银行", text(account, "tvBankName"));
		assertEquals("借记卡", text(account, "tvCardType"));
		assertEquals("6228 **** **** 6274", text(account, "tvCardNo"));
		// The new card starts at 0 points and is now the one held in SystemConfig.currentUserCard.
		assertEquals("积分：0", text(account, "tvCardPoint"));
		assertEquals("6228482002272846274", SystemConfig.currentUserCard.getCardno());
	}

	private static void waitForToast(final String text) throws Exception {
		// Passes StandIn.waitUntil a condition that holds once the latest toast has exactly this
		// text.
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Id of the view named name, as MR.getIdByIdName returns it for a.
	 */
	private static int id(Activity a, String name) {
		return MR.getIdByIdName(a, name);
	}

	private static View view(Activity a, String name) {
		return a.findViewById(id(a, name));
	}

	private static String text(Activity a, String name) {
		return text(view(a, name));
	}

	private static String text(View v) {
		// Casts to TextView, so it only suits views that show text.
		return ((TextView) v).getText().toString();
	}
}
