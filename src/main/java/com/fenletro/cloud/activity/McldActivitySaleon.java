package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Product news: the promotion page whose address the server gave (pref "getserver_u_promo").
 */
public class McldActivitySaleon extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_saleon"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_saleon"));
		setActivityBackEvent();
		WebView webView = (WebView) findViewById(MResource.getViewIdByName(this, "webview"));
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(String.valueOf(SharedPrefsUtils.getParam(this, "getserver_u_promo")));
	}
}
