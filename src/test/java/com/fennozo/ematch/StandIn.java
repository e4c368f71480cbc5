package com.fennozo.ematch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennozo.ematch.stub.EmatchServer;
import com.fennozo.ematch.util.ConstantUtil;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.view.WhbMyAccountActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * 测试辅助：在本机空闲端口启动替身服务器，并把SDK的服务地址指向它
 */
public class StandIn {

	public static EmatchServer server;

	/** 启动新的替身服务器(每个测试一份新数据) */
	public static void start() throws Exception {
		stop();
		server = EmatchServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort();
		ConstantUtil.WS_BASE_URL = base + "/EmatchService/services/";
		KCLZapi.BaseUrl = base + "/whbapi";
		SystemConfig.currentUserCard = null;
		SystemConfig.districts = null;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** 主线程空转，直到条件成立(后台线程的结果经Handler回到主线程) */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** 给定合作方用户的打开参数 */
	public static OpenWHBParam param(String uid, String token) {
		OpenWHBParam param = new OpenWHBParam();
		param.uid = uid;
		param.token = token;
		param.phoneNumber = "13800000001";
		param.currentCity = "上海";
		param.currentLatitude = 31.23;
		param.currentLongitude = 121.47;
		param.area = 21;
		return param;
	}

	/** 和宿主一样打开我的账户界面，并等到用户数据加载完 */
	public static ActivityController<WhbMyAccountActivity> openAccount(final OpenWHBParam param) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("param", param);
		final ActivityController<WhbMyAccountActivity> controller =
				Robolectric.buildActivity(WhbMyAccountActivity.class, intent).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().getSharedPreferences("ematch_shared", 0).contains("loginUserId") || controller.get().isFinishing();
			}
		});
		return controller;
	}

	/** 没有id的按钮按文字找 */
	public static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
