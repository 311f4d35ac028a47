/*
 * Shows a web page whose title and address come from the intent extras "title" and "url", in a
 * WebView with JavaScript, DOM storage and file access turned on. A missing network at start shows
 * an error panel instead of loading. Tapping the reload panel then does a first load of the
 * address, or reloads the current page once one has been tried. The WebViewClient keeps navigation
 * in this view, cancels pages with certificate errors and shows the error panel again if the
 * network is gone when a page finishes, while the chrome client drives the progress bar.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * 加载h5页面
 */
public class McldActivityWebPage extends McldActivity {
    WebView webView;
    View network_err_layout;
    View reload_layout;
    ProgressBar progressBar;
    /**
     * True only while the first load was skipped for lack of network, so the reload panel knows
     * there is no page to reload yet.
     */
    boolean isFristLoad_net_err=false;
    String url;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_webpage"));
        setActivityBackEvent();
        Bundle bundle = getIntent().getExtras();
        setActivityTitle(bundle.getString("title"));
        initView();
        initWebView();
        url=bundle.getString("url");
        if(!url.startsWith("http")){
            url = "http://"+url;
        }
        if(isNetWorkAvailable()){
            webView.loadUrl(url);
        }else {
            network_err_layout.setVisibility(View.VISIBLE);
            isFristLoad_net_err=true;
        }
    }
    /**
     * 初始化控件
     */
    private void initView() {
        webView = (WebView) findViewById(MResource.getViewIdByName(this, "webView"));
        progressBar= (ProgressBar) findViewById(MResource.getViewIdByName(this, "progressBar"));
        network_err_layout=findViewById(MResource.getViewIdByName(this, "network_err_layout"));
        reload_layout=findViewById(MResource.getViewIdByName(this, "reload_layout"));
        reload_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing and the error panel stays visible.
                if(isNetWorkAvailable()){
                    network_err_layout.setVisibility(View.GONE );
                    if(!isFristLoad_net_err){
                        webView.reload();//重新加载
                    }else {
                        webView.loadUrl(url);
                        isFristLoad_net_err=false;
                    }
                }
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings= webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);//隐藏缩放按钮
        webSettings.setAppCacheEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前WebView中加载链接
                webView.loadUrl(url);
                // Returning true marks the navigation as handled here, after loadUrl has already
                // started it.
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时不继续加载
                handler.cancel(); //取消请求
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // With the cache-first mode a page can finish while offline, so the panel is shown
                // over it when no network is available.
                if(!isNetWorkAvailable()){
                    network_err_layout.setVisibility(View.VISIBLE);
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; below 100 the bar shows the value, and at 100 it is
                // hidden.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * 当前网络是否可用
     *
     * @return
     */
    private boolean isNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network counts as unavailable; otherwise the result is that network's
        // isAvailable.
        if (info == null){
            return false ;
        }else {
            return info.isAvailable();
        }
    }
}
