/*
 * Shows a product's rich-text body in a WebView that loads an HTML page bundled in the app assets.
 * newInstance puts the body in the arguments, initView copies it into a field, and getBody returns
 * it to page scripts through a bridge registered as "product".
 */
package com.dalviren.you.ui.product;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalviren.you.R;
import com.dalviren.you.base.BaseFragment;

/**
 * 加载商品详情图文介绍
 */

public class ProductWebViewFragment extends BaseFragment {
    private String body;
    private WebView vWebView;
    private NestedScrollView vScrollView;

    public static ProductWebViewFragment newInstance(String body) {
        ProductWebViewFragment fragment = new ProductWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MyJavaScriptInterface.INFO,body);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // The inflated view is reused when the fragment's view is recreated, and it is detached
        // from any old parent first, because a view can have only one parent.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_web, container, false);
            initView();
            setListener();
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void initView() {
        body = getArguments().getString(MyJavaScriptInterface.INFO);
        vWebView = (WebView) mContentView.findViewById(R.id.webView);
        vScrollView = (NestedScrollView) mContentView.findViewById(R.id.scrollView);
        WebSettings webSettings = vWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        // JavaScript must be enabled on the line above, or page scripts could not reach this
        // bridge.
        vWebView.addJavascriptInterface(new MyJavaScriptInterface(),"product");
        vWebView.loadUrl("file:///android_asset/product_detail_webview.html");
    }

    @Override
    protected void setListener() {

    }

    /**
     * Jumps to the top of the scroll view, then 500 ms later scrolls up one more pixel.
     */
    public void setContentScroll2Top(){
        vScrollView.fullScroll(View.FOCUS_UP);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vScrollView.scrollBy(0,-1);
            }
        },500);
    }

    @Override
    public void onDestroy() {
        // Asks the page to run its playPause() function through the message handler before the
        // fragment is destroyed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                vWebView.loadUrl("javascript:playPause()");
            }
        });
        super.onDestroy();
    }

    private class MyJavaScriptInterface {

        /**
         * Doubles as the Bundle key used by newInstance and initView.
         */
        private static final String INFO = "body";

        /**
         * The annotation is required for this method to be callable from page JavaScript on newer
         * Android versions.
         */
        @JavascriptInterface
        public String getBody(){
            return body;
        }
    }
}
