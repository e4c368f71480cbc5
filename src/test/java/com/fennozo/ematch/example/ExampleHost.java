package com.fennozo.ematch.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.OpenWHBParam;
import com.fennozo.ematch.RequestMapParam;
import com.fennozo.ematch.StandIn;
import com.fennozo.ematch.WHBClient;
import com.fennozo.ematch.WHBListener;
import com.fennozo.ematch.util.SystemConfig;
import com.fennozo.ematch.view.WhbMyAccountActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 示例宿主：启动替身服务器，像宿主应用一样打开我的红包，并打印我的账户界面显示的内容。
 * mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();

		// 宿主的部分
		WHBClient client = WHBClient.getInstance();
		client.init(app);
		client.setWHBListener(new WHBListener() {
			public boolean OnRequestMap(RequestMapParam param) {
				System.out.println("map: " + param.getLatitude() + "," + param.getLongitude() + " " + param.getContent());
				return true;
			}
		});
		client.setWxAppId("wx0000000000000000");
		OpenWHBParam param = new OpenWHBParam();
		param.uid = "kc1001";
		param.token = "tk1001";
		param.phoneNumber = "13800000001";
		param.currentCity = "上海";
		param.currentLatitude = 31.23;
		param.currentLongitude = 121.47;
		client.open(param);

		// Robolectric里由测试把启动的界面跑起来
		Intent started = shadowOf(app).getNextStartedActivity();
		final WhbMyAccountActivity account = Robolectric.buildActivity(WhbMyAccountActivity.class, started).setup().get();
		StandIn.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SystemConfig.currentUserCard != null || account.isFinishing();
			}
		});
		System.out.println("bank:   " + text(account, "tvBankName") + " " + text(account, "tvCardType"));
		System.out.println("card:   " + text(account, "tvCardNo"));
		System.out.println("points: " + text(account, "tvCardPoint"));
		account.findViewById(MR.getIdByIdName(account, "buttonChangePoint")).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		System.out.println("gold:   " + ((TextView) dialog.findViewById(MR.getIdByIdName(account, "existingGoldNum"))).getText());
		StandIn.stop();
	}

	private static String text(WhbMyAccountActivity account, String id) {
		return ((TextView) account.findViewById(MR.getIdByIdName(account, id))).getText().toString();
	}
}
