package com.fenletro.cloud.custom.view.pulltorefreshforwebview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull layout around a PullableWebView: a pull is taken only where the page allows it, at
 * the top of the page for a reload and at its bottom for more.
 */
public class PullToRefreshLayout extends com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout layout) {
				listener.onRefresh(PullToRefreshLayout.this);
			}

			@Override
			public void onLoadMore(com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout layout) {
				listener.onLoadMore(PullToRefreshLayout.this);
			}
		});
	}

	public void refreshFinish(int state) {
		refreshFinish(state, getContext());
	}

	public void loadmoreFinish(int state) {
		loadmoreFinish(state, getContext());
	}

	private PullableWebView webView() {
		return (PullableWebView) getChildAt(1);
	}

	@Override
	protected boolean canPullDown() {
		return webView().isPageAllowPullDown && super.canPullDown();
	}

	@Override
	protected boolean canPullUp() {
		return webView().isPageAllowPullUp && super.canPullUp();
	}
}
