/*
 * Exercises the bank-card screens for user 1, who starts with card 1 current and card 2 besides.
 * setUp opens the account screen, taps change card and keeps the Intent it asked for; openList
 * builds the card list from it and waits for the adapter. The add screen is built from the Intent
 * the list asks for, and each screen's result is passed back with receiveResult: add to list, list
 * to account. Server state is checked directly through TTGService and KclzService. Background
 * calls end in a toast, so waitForToast polls for it, and idle() drains the main looper.
 */
package com.fennozo.ematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennozo.ematch.model.UserCard;
import com.fennozo.ematch.service.KclzService;
import com.fennozo.ematch.service.TTGService;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.view.WhbAddUniCardActivity;
import com.fennozo.ematch.view.WhbBankCardListActivity;
import com.fennozo.ematch.view.WhbMyAccountActivity;
import com.fennozo.ematch.view.WhbWebViewActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 添加银联卡、卡列表、更换当前卡、删除卡
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/**
	 * Logged-in account screen for user 1, shared by every test.
	 */
	private WhbMyAccountActivity account;
	/**
	 * The card-list request made by the account screen; it builds each list and routes the list's
	 * result back to the account.
	 */
	private Intent toList;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// 和应用一样：先打开我的账户(用户1，卡1当前、卡2)，再点更换卡进入卡列表
		account = StandIn.openAccount(StandIn.param("kc1001", "tk1001")).get();
		view(account, "changeCardButton").performClick();
		toList = shadowOf(account).getNextStartedActivityForResult().intent;
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void addCardFromTheList() throws Exception {
		final WhbBankCardListActivity list = openList();
		button(list, "添加银行卡").performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		// Cards added from the list start with selectStatus N, so they are not the current card.
		assertEquals("N", toAdd.getStringExtra("selectStatus"));
		Activity add = Robolectric.buildActivity(WhbAddUniCardActivity.class, toAdd).setup().get();
		EditText cardNo = (EditText) view(add, "cardNoEditText");
		cardNo.setText("62258820022223");
		// The add button stays disabled at 14 digits and turns on at 15.
		assertFalse(view(add, "addUniCardBtn").isEnabled());
		cardNo.setText("622588200222232");
		assertTrue(view(add, "addUniCardBtn").isEnabled());
		cardNo.setText("6225882002222328");
		view(add, "addUniCardBtn").performClick();
		waitForToast("添加银联卡成功");
		// The server answer fills in the bank name, card type D and status N of the new card.
		UserCard card = (UserCard) shadowOf(add).getResultIntent().getSerializableExtra("userCard");
		assertEquals("招商银行", card.getBankname());
		assertEquals("D", card.getCardType());
		assertEquals("N", card.getSelectStatus());
		assertTrue(add.isFinishing());
		shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		idle();
		// Two existing cards plus the new one give 3 rows, and the new card is at position 2.
		assertEquals(3, list(list).getCount());
		assertEquals("招商银行", text(row(list, 2), "tvBankName"));
		List<UserCard> server = TTGService.getUserCards("1");
		// The server added the card at index 2 with the same ucid the screen returned.
		assertEquals(card.getUcid(), server.get(2).getUcid());
		assertEquals("N", server.get(2).getSelectStatus());
		// 提示里的《用户使用协议》打开协议页
		TextView tip = (TextView) view(add, "linkMoreContent");
		((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
		// The link's span starts the web view screen, which loads USER_USE_DEAL_URL.
		Intent toDeal = shadowOf(add).getNextStartedActivity();
		Activity web = Robolectric.buildActivity(WhbWebViewActivity.class, toDeal).setup().get();
		assertEquals(ConstantUtil.USER_USE_DEAL_URL, shadowOf((WebView) view(web, "webview")).getLastLoadedUrl());
	}

	@Test
	public void cardAddedToAnEmptyOrUnloadedListIsShown() throws Exception {
		// 用户2没有卡：空列表隐藏着，添加的第一张卡显示出来
		final Activity other = StandIn.openAccount(StandIn.param("kc1002", "tk1002")).get();
		// Waits until the second login has stored loginUserId 2, so the list built next shows no
		// cards.
		StandIn.waitUntil(() -> "2".equals(other.getSharedPreferences("ematch_shared", 0).getString("loginUserId", "")));
		WhbBankCardListActivity list = openList();
		// With no cards the list view is hidden, not shown empty.
		assertEquals(View.GONE, list(list).getVisibility());
		button(list, "添加银行卡").performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity add = Robolectric.buildActivity(WhbAddUniCardActivity.class, toAdd).setup().get();
		((EditText) view(add, "cardNoEditText")).setText("6228482002272846274");
		view(add, "addUniCardBtn").performClick();
		waitForToast("添加银联卡成功");
		Intent added = shadowOf(add).getResultIntent();
		shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, added);
		idle();
		assertEquals(View.VISIBLE, list(list).getVisibility());
		assertEquals("农业银行", text(row(list, 0), "tvBankName"));
		// 服务器不通、卡没加载出来的列表，添加的卡同样显示
		StandIn.stop();
		WhbBankCardListActivity unloaded = Robolectric.buildActivity(WhbBankCardListActivity.class, toList).setup().get();
		waitForToast("连接服务器超时，请检查网络");
		// The same added-card result still shows the list with that one card.
		shadowOf(unloaded).receiveResult(toAdd, Activity.RESULT_OK, added);
		idle();
		assertEquals(View.VISIBLE, list(unloaded).getVisibility());
		assertEquals(1, list(unloaded).getCount());
	}

	@Test
	public void changeTheCurrentCard() throws Exception {
		WhbBankCardListActivity list = openList();
		assertEquals(2, list(list).getCount());
		assertEquals("工商银行", text(row(list, 0), "tvBankName"));
		assertEquals("借记卡", text(row(list, 0), "tvCardType"));
		// Only the first four and last four digits are shown, in groups of four.
		assertEquals("6222 **** **** 9005", text(row(list, 0), "tvCardNo"));
		assertEquals("当前使用", text(row(list, 0), "tvBankIsUse"));
		assertEquals(View.VISIBLE, view(row(list, 0), "tvBankIsUse").getVisibility());
		assertEquals("建设银行", text(row(list, 1), "tvBankName"));
		assertEquals("信用卡", text(row(list, 1), "tvCardType"));
		assertEquals("4367 **** **** 7561", text(row(list, 1), "tvCardNo"));
		assertEquals(View.GONE, view(row(list, 1), "tvBankIsUse").getVisibility());
		// Tapping the card already in use asks nothing, so no dialog appears.
		shadowOf(list(list)).performItemClick(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(list(list)).performItemClick(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要更换当前使用的银行卡吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("更换银行卡成功");
		// Confirming makes the list finish with the chosen card, ucid 2, as its result.
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("2", ((UserCard) result.getSerializableExtra("userCard")).getUcid());
		// The account screen shows the returned card, with points starting at 0.
		shadowOf(account).receiveResult(toList, Activity.RESULT_OK, result);
		idle();
		assertEquals("建设银行", text(account, "tvBankName"));
		assertEquals("信用卡", text(account, "tvCardType"));
		assertEquals("4367 **** **** 7561", text(account, "tvCardNo"));
		assertEquals("积分：0", text(account, "tvCardPoint"));
		// The server's current card for user 1 is now card 2.
		assertEquals("2", KclzService.getKclzUserCurrCard("1", "kc1001", "13800000001", 21, "tk1001").getUcid());
	}

	@Test
	public void deleteACard() throws Exception {
		WhbBankCardListActivity list = openList();
		view(list, "editBankCard").performClick();
		idle();
		// Edit mode flips the button text to 完成, and a second tap returns it to 编辑.
		assertEquals("完成", text(list, "editBankCard"));
		// 删除标记的id是行号；当前使用的卡没有删除标记
		assertEquals(View.GONE, row(list, 0).findViewById(0).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(1).getVisibility());
		view(list, "editBankCard").performClick();
		idle();
		assertEquals("编辑", text(list, "editBankCard"));
		assertEquals(View.GONE, row(list, 1).findViewById(1).getVisibility());
		view(list, "editBankCard").performClick();
		idle();
		// Tapping the delete mark of row 1, whose view id is 1, asks for confirmation.
		row(list, 1).findViewById(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除这张银行卡吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		idle();
		// Only card 1 is left, both in the list and on the server.
		assertEquals(1, list(list).getCount());
		assertEquals("工商银行", text(row(list, 0), "tvBankName"));
		assertEquals(1, TTGService.getUserCards("1").size());
	}

	@Test
	public void addScreenRefusesEmptyUnverifiedAndBoundNumbers() throws Exception {
		// Built straight from an Intent with selectStatus N, without going through the list.
		Activity add = Robolectric.buildActivity(WhbAddUniCardActivity.class, new Intent().putExtra("selectStatus", "N")).setup().get();
		view(add, "addUniCardBtn").performClick();
		// An empty number is refused at once, with no server call, so the toast is read without
		// waiting.
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		((EditText) view(add, "cardNoEditText")).setText("6225882002222329");
		view(add, "addUniCardBtn").performClick();
		// A number that fails the bank check is refused.
		waitForToast("银行卡信息验证失败，请确认卡号");
		((EditText) view(add, "cardNoEditText")).setText("4367421001697561");
		// This number matches card 2, shown masked as 4367 **** **** 7561, so adding it fails and
		// the screen stays open.
		view(add, "addUniCardBtn").performClick();
		waitForToast("添加银联卡失败");
		assertFalse(add.isFinishing());
		// None of the failed attempts added a card on the server.
		assertEquals(2, TTGService.getUserCards("1").size());
	}

	@Test
	public void deleteRefusedKeepsTheCard() throws Exception {
		WhbBankCardListActivity list = openList();
		view(list, "editBankCard").performClick();
		idle();
		// 列表打开后卡2在别处成了当前卡，服务器不删当前卡
		assertEquals("success", KclzService.changeBankCard("1", "2", "13800000001"));
		row(list, 1).findViewById(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses to delete card 2, which is now current, so both the list and the
		// server keep 2 cards.
		waitForToast("删除失败");
		idle();
		assertEquals(2, list(list).getCount());
		assertEquals(2, TTGService.getUserCards("1").size());
	}

	/** 启动账户界面请求的卡列表，等列表加载完 */
	private WhbBankCardListActivity openList() throws Exception {
		// Makes sure the account screen really asked for the card list.
		assertEquals(WhbBankCardListActivity.class.getName(), toList.getComponent().getClassName());
		final WhbBankCardListActivity list = Robolectric.buildActivity(WhbBankCardListActivity.class, toList).setup().get();
		// The adapter is set only once the load has finished.
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list(list).getAdapter() != null;
			}
		});
		idle();
		return list;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(final String text) throws Exception {
		// Only the latest toast counts, so a later toast replacing the wanted one makes the wait
		// run on until StandIn.waitUntil gives up.
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static ListView list(Activity list) {
		return (ListView) view(list, "cardList");
	}

	private static View row(Activity list, int position) {
		ListView listView = list(list);
		// Lays out the child rows so getChildAt can return them; position indexes laid-out
		// children, not the adapter.
		shadowOf(listView).populateItems();
		return listView.getChildAt(position);
	}

	private static View view(Activity a, String name) {
		return a.findViewById(MR.getIdByIdName(a, name));
	}

	private static View view(View v, String name) {
		return v.findViewById(MR.getIdByIdName(v.getContext(), name));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static String text(View v, String name) {
		return ((TextView) view(v, name)).getText().toString();
	}

	/** 没有id的按钮按文字找 */
	private static Button button(Activity a, String text) {
		// StandIn.button finds the button by its text within the whole window.
		return StandIn.button(a.getWindow().getDecorView(), text);
	}
}
