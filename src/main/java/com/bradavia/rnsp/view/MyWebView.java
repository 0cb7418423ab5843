package com.bradavia.rnsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens pages in itself and tells PlayFinish when a page has loaded. A screen that
 * sets its own WebViewClient takes over loading and gets no PlayFinish.
 */
public class MyWebView extends WebView {

    public interface PlayFinish {
        void onPlayFinish();
    }

    private PlayFinish playFinish;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (playFinish != null) {
                    playFinish.onPlayFinish();
                }
            }
        });
    }

    public void setPlayFinish(PlayFinish playFinish) {
        this.playFinish = playFinish;
    }
}
