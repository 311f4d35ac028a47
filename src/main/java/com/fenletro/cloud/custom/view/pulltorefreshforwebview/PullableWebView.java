package com.fenletro.cloud.custom.view.pulltorefreshforwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose page says whether it may be pulled down (reload) or up (load more).
 */
public class PullableWebView extends WebView {
	public boolean isPageAllowPullDown;
	public boolean isPageAllowPullUp;

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
