/*
 * Robolectric tests for the order detail screen, run against the in-process stub server. Each test
 * signs in, starts MainAct, then opens Act_OrderDetail for one seeded order by putting its number
 * in a "bundle" extra. Assertions read what the screen renders: header texts, newest-first history
 * lines and goods rows. Where a click changes the order, the test also reads the order back from
 * the stub server. changeTo() is the shared path for state changes: it clicks, waits for the
 * screen to update, then checks that the server agrees.
 */
package com.bradavia.rnsp.ui.orderdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.rnsp.MyApplication;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.ui.fragment.cart.CartFragment;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.main.MainActTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Act_OrderDetailTest {
    /**
     * Order number of the order seeded on the stub server; show() opens it and onServer() asks the
     * server for it by the same number.
     */
    static final String NO = "YH20261201001";
    MainAct main;
    Act_OrderDetail act;

    @Before
    public void open() throws Exception {
        Stub.start();
        // MainAct is kept so the reorder test can later inspect which of its fragments is visible.
        main = MainActTest.signInAndStart("123456");
        show();
    }

    /**
     * Can be called again after a test edits the stub database, to reload the screen from the
     * changed data.
     */
    void show() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", NO);
        act = Robolectric.buildActivity(Act_OrderDetail.class,
                new Intent(MyApplication.instance, Act_OrderDetail.class).putExtra("bundle", bundle)).setup().get();
        // The seeded order has two history lines, so this wait returns only once both the goods
        // list and the history have been filled from the server.
        Stub.idle(() -> goods().getAdapter() != null && history().getChildCount() == 2);
    }

    ListView goods() {
        return act.findViewById(R.id.lv_goods);
    }

    LinearLayout history() {
        return act.findViewById(R.id.ll_orderState);
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter without a convertView, so rows that are off screen
     * can be read too.
     */
    String row(int i, int id) {
        return text(goods().getAdapter().getView(i, null, goods()), id);
    }

    /**
     * Reads the order straight from the server with the signed-in auth string, so screen
     * assertions can be checked against stored state.
     */
    JsonObject onServer() throws Exception {
        return Stub.post("getOrderDetail", Stub.auth() + "&sheetNo=" + NO).getAsJsonObject("data");
    }

    String header(int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /** Clicks, then waits until the screen shows the state with its new history line on top. */
    void changeTo(int button, String state) throws Exception {
        act.findViewById(button).performClick();
        // Both conditions are needed: the status text alone could change before the new history
        // line is added, and each change adds exactly one line to the seeded two.
        Stub.idle(() -> header(R.id.tv_orderStatus).equals("订单状态：" + state) && history().getChildCount() == 3);
        // The newest line is on top and starts with a "yyyy-MM-dd HH:mm:ss" time, followed by two
        // spaces and the new state.
        assertTrue(((TextView) history().getChildAt(0)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  订单" + state));
        JsonObject order = onServer();
        assertEquals(state, order.get("orderStatus").getAsString());
        assertEquals(3, order.getAsJsonArray("flows").size());
    }

    @Test
    public void showsHeaderNewestFirstHistoryAndGoods() {
        assertEquals("订单号：" + NO, header(R.id.tv_sheetNo));
        assertEquals("订单状态：待发货", header(R.id.tv_orderStatus));
        assertEquals("订单金额：¥76.0    应付金额：¥76.0", header(R.id.tv_amt));
        assertEquals("支付方式：货到付款", header(R.id.tv_payWay));
        assertEquals("发票：不开发票", header(R.id.tv_invoice));
        assertEquals("2026-12-01 10:05:00  订单已审核", ((TextView) history().getChildAt(0)).getText().toString());
        assertEquals("2026-12-01 10:00:00  订单已提交", ((TextView) history().getChildAt(1)).getText().toString());
        assertEquals(3, goods().getAdapter().getCount());
        assertEquals("矿泉水", row(0, R.id.tv_name));
        assertEquals("3", row(0, R.id.tv_count));
        assertEquals("¥10.0", row(0, R.id.tv_price));
        // Line total is the quantity times the unit price: 3 × ¥10.0 = ¥30.0.
        assertEquals("¥30.0", row(0, R.id.tv_money));
        assertEquals("香皂", row(2, R.id.tv_name));
        // The gift row is priced at zero, and its gift marker must be visible.
        assertEquals("¥0.0", row(2, R.id.tv_money));
        assertEquals(View.VISIBLE, goods().getAdapter().getView(2, null, goods()).findViewById(R.id.tv_gift).getVisibility());
    }

    @Test
    public void anInvoiceWithoutTaxNumberStillShowsTheOrder() throws Exception {
        // The stub database is edited in place before show() reloads the screen, so only this test
        // sees the changed order.
        JsonObject order = Stub.server.db.getAsJsonArray("orders").get(0).getAsJsonObject();
        order.addProperty("ticketType", "1");
        // Gson's parser accepts the unquoted key and value; the invoice has a taxpayer but no tax
        // number.
        order.add("ticketInvoices", new JsonParser().parse("{taxpayer:张三}"));
        show();
        assertEquals("发票：个人  张三", header(R.id.tv_invoice));
        assertEquals(3, goods().getAdapter().getCount());
    }

    @Test
    public void cancelShowsTheNewStateAndThenReceiptIsRefused() throws Exception {
        changeTo(R.id.tv_cancelOrder, "已取消");
        act.findViewById(R.id.tv_receiveOrder).performClick();
        // After the cancel, confirming receipt is refused with a toast, and the next line checks
        // that the server state did not move.
        Stub.idle(() -> ShadowToast.showedToast("订单已取消，不能确认收货"));
        assertEquals("已取消", onServer().get("orderStatus").getAsString());
    }

    @Test
    public void confirmReceiptShowsTheNewState() throws Exception {
        changeTo(R.id.tv_receiveOrder, "已收货");
    }

    @Test
    public void orderAgainPutsTheBoughtGoodsInTheServersCartAndOpensTheCartTab() throws Exception {
        act.findViewById(R.id.tv_againOrder).performClick();
        // The click returns to MainAct only after the server calls finish, so the test waits for
        // the started activity before reading the cart.
        Stub.idle(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        StringBuilder cart = new StringBuilder();
        for (JsonElement line : Stub.post("getShoppingCartInfo", Stub.auth()).getAsJsonArray("data")) {
            cart.append(line.getAsJsonObject().get("itemNo").getAsString()).append(" x").append(line.getAsJsonObject().get("realQty")).append(" ");
        }
        // The server cart is listed as "itemNo xqty " pairs in the order the server returns them.
        assertEquals("G001 x5 G002 x5 ", cart.toString());
        // A condition that is already true makes one idle pass, letting MainAct handle the intent
        // before its fragments are inspected.
        Stub.idle(() -> true);
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last visible fragment in the manager's list, which must be the cart tab.
            shown = f.isVisible() ? f : shown;
        }
        assertEquals(CartFragment.class, shown.getClass());
        RecyclerView rv = shown.getView().findViewById(R.id.rv_list);
        // The cart list fills asynchronously, so the test waits for its two rows before reading
        // their quantities.
        Stub.idle(() -> rv.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals("x5", ((TextView) rv.getChildAt(i).findViewById(R.id.tv_count)).getText().toString());
        }
    }
}
