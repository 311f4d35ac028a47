package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A SwipeRefreshLayout around a web page: a pull starts a refresh only while the page inside is
 * scrolled to its top, so pulling down inside a scrolled page scrolls it back instead.
 */
public class SwipeRefreshLayoutForWebview extends SwipeRefreshLayout {

    public SwipeRefreshLayoutForWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        WebView webView = findWebView(this);
        if (webView != null) {
            return webView.getScrollY() > 0;
        }
        return super.canChildScrollUp();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
