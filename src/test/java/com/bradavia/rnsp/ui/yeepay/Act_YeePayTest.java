/*
 * Robolectric tests of Act_YeePay, each building a fresh activity through start() with the extras
 * an online order hands over. They check the title chosen by pay way, the URL the WebView loads,
 * the "jsObj" JavaScript bridge's two ways out, the toast for a pay-app link no installed app can
 * open, the back-key confirm dialog, and the back bar that appears after thirty minutes on the
 * main looper's clock. url() builds both the extra and the expected URL, so any change the
 * activity makes to the URL fails the load checks.
 */
package com.bradavia.rnsp.ui.yeepay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bradavia.rnsp.MyApplication;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.orderdetail.Act_OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Act_YeePayTest {
    /**
     * The order number sent as sheetNo. It appears in the pay URL and must come back as orderNo in
     * the order-detail intent.
     */
    static final String NO = "YH20261201001";

    /** Started as the order result hands an online order over: pay way, order, pay page and amount. */
    Act_YeePay start(String payway) {
        Bundle bundle = new Bundle();
        bundle.putString("payway", payway);
        bundle.putString("sheetNo", NO);
        bundle.putString("url", url(payway));
        bundle.putDouble("realPayAmt", 76.0);
        // The extras travel inside one nested Bundle under "bundle", which is where the activity
        // is expected to read them. setup() takes the activity through create, start and resume,
        // so the WebView has already been told to load by the time start() returns.
        return Robolectric.buildActivity(Act_YeePay.class,
                new Intent(MyApplication.instance, Act_YeePay.class).putExtra("bundle", bundle)).setup().get();
    }

    /**
     * Gives the same string for the "url" extra and for the assertions, so the last loaded URL
     * must equal the one passed in.
     */
    String url(String payway) {
        return RequestsURL.getBaseUrl() + "supplyapp/pay/index.html?sheetNo=" + NO + "&payway=" + payway;
    }

    WebView web(Act_YeePay act) {
        return act.findViewById(R.id.wv_yeepay);
    }

    @Test
    public void loadsThePayPageUnderItsTitle() throws Exception {
        Stub.start();
        // The page is fetched straight over HTTP after Stub.start(). It must carry the no-charge
        // notice and both jsObj.toActivity calls, so the bridge calls tested below are the ones
        // its buttons make.
        String page = new String(new URL(url("YEE")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("不会扣款") && page.contains("jsObj.toActivity(true)") && page.contains("jsObj.toActivity(false)"));
        // The title follows the pay way: "YEE" gives 易宝支付 and "YFK" gives 预付款. Each start() builds
        // a separate activity with its own WebView.
        Act_YeePay yee = start("YEE");
        assertEquals("易宝支付", yee.getTitle().toString());
        assertEquals(url("YEE"), shadowOf(web(yee)).getLastLoadedUrl());
        Act_YeePay prepay = start("YFK");
        assertEquals("预付款", prepay.getTitle().toString());
        assertEquals(url("YFK"), shadowOf(web(prepay)).getLastLoadedUrl());
    }

    @Test
    public void thePageCallsBackToTheMainScreenOrTheOrderDetail() throws Exception {
        Act_YeePay act = start("YEE");
        // The object registered under "jsObj" is fetched from the WebView shadow, and
        // toActivity(boolean) is called by reflection because its class is not visible here.
        Object jsObj = shadowOf(web(act)).getJavascriptInterface("jsObj");
        jsObj.getClass().getMethod("toActivity", boolean.class).invoke(jsObj, true);
        // getNextStartedActivity removes the intent it returns, so the check after
        // toActivity(false) sees only the order-detail intent and not the earlier MainAct one.
        assertEquals(MainAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        jsObj.getClass().getMethod("toActivity", boolean.class).invoke(jsObj, false);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(Act_OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(NO, detail.getBundleExtra("bundle").getString("orderNo"));
    }

    @Test
    public void aPayAppThatIsNotInstalledIsToldToTheUser() {
        Act_YeePay act = start("YEE");
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // No app handles the alipays link here, so the WebViewClient is expected to catch that
        // failure and show a toast instead of crashing.
        shadowOf(MyApplication.instance).checkActivities(true);
        shadowOf(web(act)).getWebViewClient().shouldOverrideUrlLoading(web(act), "alipays://platformapi/startapp?appId=1");
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksFirstAndItsConfirmCloses() {
        Act_YeePay act = start("YEE");
        // The first back press opens a confirm dialog instead of closing the activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出易宝支付？", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog. Idling the looper runs any posted work,
        // so a finish triggered by this click would already show in isFinishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!act.isFinishing());
        // A second back press builds a new dialog, which getLatestDialog returns. Its positive
        // button must finish the activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void theBackBarShowsAfterThirtyMinutes() {
        Act_YeePay act = start("YEE");
        View bar = act.findViewById(R.id.ll_back);
        assertEquals(View.GONE, bar.getVisibility());
        // idleFor moves the paused main looper's clock forward and runs the delayed messages that
        // fall due. The bar is still hidden at 29 minutes and visible at 30, so the delay lies in
        // (29, 30] minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Once the bar shows, its tv_back opens MainAct.
        act.findViewById(R.id.tv_back).performClick();
        assertEquals(MainAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
