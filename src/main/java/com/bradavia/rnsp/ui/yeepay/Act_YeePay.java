/*
 * Shows a payment page in a WebView for one order and controls how the user leaves it. init reads
 * the payway, order number, starting URL and amount from the intent's "bundle" extra, sets up the
 * WebView and loads the URL, then starts a thirty-minute timer that reveals the back bar.
 * MyWebViewClient keeps ordinary links inside the WebView and hands "platformapi/startapp" links
 * to another app as intents, while page scripts call back through the "jsObj" bridge to go to the
 * main screen or to this order's detail. The Back key opens a confirm dialog whose label 1 is
 * matched by onDismiss to close the screen.
 */
package com.bradavia.rnsp.ui.yeepay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.dialog.Dialog_Custom;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.orderdetail.Act_OrderDetail;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.view.ToastUtils;
import com.bradavia.rnsp.view.MyWebView;

public class Act_YeePay extends BaseMvpActivity<IYeePayView, YeePayPresenter> implements IYeePayView, Dialog_Custom.ICustomDialog {
    /**
     * Back bar, hidden until the delayed message from hideYeepay makes it visible.
     */
    private LinearLayout ll_back;
    /**
     * Payment type from the intent; "YEE" selects the first title and exit message, and any other
     * value, null included, selects the prepaid ones.
     */
    private String payway;
    private double realPayAmt;

    private MyWebView wv_yeepay;
    /**
     * Order number handed to the order detail screen under "orderNo" when the page calls
     * toActivity(false).
     */
    private String sheetNo;
    private String url;
    /**
     * Created by hideYeepay and cleared of pending work in onDestroy.
     */
    private Handler mHandler;

    @Override
    protected int initViewId() {
        return R.layout.act_yeepay;
    }

    @Override
    public YeePayPresenter initPresenter() {
        return new YeePayPresenter(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        hideBack();
        // All four values come from the same "bundle" extra; a missing key gives null, or 0.0 for
        // realPayAmt.
        payway = this.getIntent().getBundleExtra("bundle").getString("payway");
        if ("YEE".equals(payway)) {
            setTitle("易宝支付");
        } else {
            setTitle("预付款");
        }
        sheetNo = this.getIntent().getBundleExtra("bundle").getString("sheetNo");
        url = this.getIntent().getBundleExtra("bundle").getString("url");
        realPayAmt = this.getIntent().getBundleExtra("bundle").getDouble("realPayAmt");


        ll_back = findViewById(R.id.ll_back);
        TextView tv_back = findViewById(R.id.tv_back);
        // Goes to the main screen directly, without the confirm dialog that the Back key shows.
        tv_back.setOnClickListener(new View.OnClickListener() {// 继续购物
            @Override
            public void onClick(View v) {
                openActivity(MainAct.class, null);
            }
        });

        wv_yeepay = findViewById(R.id.wv_yeepay);
        wv_yeepay.getSettings().setDefaultTextEncodingName("utf-8");
        wv_yeepay.getSettings().setJavaScriptEnabled(true);
        wv_yeepay.getSettings().setAllowFileAccess(true);
        wv_yeepay.getSettings().setBuiltInZoomControls(true);
        wv_yeepay.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv_yeepay.getSettings().setDomStorageEnabled(true);
        wv_yeepay.getSettings().setGeolocationEnabled(true);
        // Alpha 0 makes the WebView's own background fully transparent.
        wv_yeepay.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Page scripts must use the name "jsObj", as in jsObj.toActivity(true).
        wv_yeepay.addJavascriptInterface(new JavaScriptObject(), "jsObj");//这个方法实现JS调用Android的方法

        // Set before loadUrl so links and redirects from the first page already go through
        // shouldOverrideUrlLoading.
        wv_yeepay.setWebViewClient(new MyWebViewClient());
        wv_yeepay.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv_yeepay.loadUrl(url);

        hideYeepay();//30分钟后显示返回栏
    }

    private void hideYeepay() {
        // The message content is ignored: any message delivered here shows the back bar.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ll_back.setVisibility(View.VISIBLE);

            }
        };
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // 30 * 60 * 1000 = 1,800,000 ms; the runnable then sends message 1 to the same handler, so
        // the visibility change runs in handleMessage.
        mHandler.postDelayed(mRunnable, 30 * 60 * 1000);

    }


    @Override
    protected void onDestroy() {
        // The back bar's pending message would otherwise keep this screen for thirty minutes.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setYeePayUrl(String url) {
        // Replaces whatever page is showing in the same WebView; the client and bridge set up in
        // init stay in effect.
        wv_yeepay.loadUrl(url);
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("地址：" + url);
            // Links containing this path are turned into intents for an external app instead of
            // being loaded here.
            if (url.contains("platformapi/startapp")) {
                try {
                    // URI_INTENT_SCHEME parses an intent: URI into action, data, package and
                    // extras; a bad URI or no app to handle it lands in the catch.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // Clearing the component lets the system pick the target from the intent's
                    // other fields rather than a class named in the URI, and BROWSABLE limits it
                    // to activities that accept links from a browser.
                    intent.setComponent(null);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("未安装支付宝");
                }
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL is handled here, so every URL ends either
            // as an intent or in the explicit loadUrl above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);


        }
    }

    class JavaScriptObject {
        @JavascriptInterface
        public void toActivity(boolean isb) {
            if (isb) {
                openActivity(MainAct.class, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("orderNo", sheetNo);
                openActivity(Act_OrderDetail.class, bundle);
            }
        }
    }


    @Override
    public void onDismiss(int lable) {
        if (lable == 1) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the dialog is shown the method returns true, consuming the key so the default Back
        // handling does not close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            String message;
            if ("YEE".equals(payway)) {
                message = "确定退出易宝支付？";
            } else {
                message = "确定退出预付款？";
            }
            // Label 1 ties this dialog to the finish branch in onDismiss.
            Dialog_Custom dialog_exit = new Dialog_Custom(this, message, "取消", "确定", 1);
            dialog_exit.showDialog();
        } else {
            return super.onKeyDown(keyCode, event);

        }
        return true;
    }
}
