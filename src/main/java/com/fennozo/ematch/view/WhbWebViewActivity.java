/*
 * Shows a title-less screen with a WebView that runs JavaScript and loads the fixed
 * ConstantUtil.USER_USE_DEAL_URL page.
 */
package com.fennozo.ematch.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.util.ConstantUtil;

public class WhbWebViewActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MR.getIdByLayoutName(this, "whb_webview"));
		WebView wView = (WebView) findViewById(MR.getIdByIdName(this, "webview"));
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wView.loadUrl(ConstantUtil.USER_USE_DEAL_URL);
	}
	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View v){
		this.finish();
	}
}
