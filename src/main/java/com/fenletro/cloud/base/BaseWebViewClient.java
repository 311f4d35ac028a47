package com.fenletro.cloud.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.util.MLog;

import org.simple.eventbus.EventBus;

/**
 * WebViewClient of the hybrid pages. A page file that fails to load from the downloaded web
 * package is reported as "web_resources_err", so that the package is fetched again.
 */
public class BaseWebViewClient extends WebViewClient {

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		onResourceError(failingUrl, description);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Not passed to super, whose default repeats main-frame errors through the older
		// callback; before M only that older callback runs.
		onResourceError(request.getUrl().toString(), "" + error.getDescription());
	}

	private void onResourceError(String url, String description) {
		MLog.e("BaseWebViewClient", url + " : " + description);
		if (url != null && url.startsWith("file://") && !url.startsWith("file:///android_asset/")) {
			EventBus.getDefault().post(new SubEvent(SubEvent.EVENT_TAG_web_resources_err), SubEvent.EVENT_TAG_web_resources_err);
		}
	}
}
