/*
 * Robolectric tests for checkout, running Act_Pay against the stub server and following the flow
 * into the invoice, order-result, WeChat-result and order-detail screens. Tests either settle the
 * cart from MainAct or open Act_Pay directly with a JSON item list, stock type and replenishment
 * flag in a "bundle" extra. Helpers click views and drain the main looper, read texts, drive the
 * latest AlertDialog, and wait for the next started activity. order() reads the newest order from
 * the stub database, so each test can compare the screen with the order the server stored.
 * balance() edits the shop01 user directly, before or between steps.
 */
package com.bradavia.rnsp.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.rnsp.MyApplication;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.ui.invoice.Act_Invoice;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.main.MainActTest;
import com.bradavia.rnsp.ui.orderdetail.Act_OrderDetail;
import com.bradavia.rnsp.ui.orderok.Act_OrderOk;
import com.bradavia.rnsp.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000dp-high screen lets more of the layout be measured at once, so row() can find view holders
 * for positions further down the goods list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Act_PayTest {
    /**
     * Item lists passed as the "items" extra: two cart lines, or one item in quantities 3 and 10,
     * chosen to hit different promotion thresholds.
     */
    static final String CART = "[{itemNo:G001,realQty:2},{itemNo:G002,realQty:3}]", G006x3 = "[{itemNo:G006,realQty:3}]", G006x10 = "[{itemNo:G006,realQty:10}]";

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
    }

    /**
     * The wait ends on any of three outcomes: the amount due is filled in, the activity finishes,
     * or a dialog shows a message. This lets error cases such as an empty item list return instead
     * of waiting for an amount that never appears.
     */
    static Act_Pay start(Intent intent) throws Exception {
        Act_Pay a = Robolectric.buildActivity(Act_Pay.class, intent).setup().get();
        Stub.idle(() -> !t(a, R.id.tv_payMoney).isEmpty() || a.isFinishing() || !shown().isEmpty());
        return a;
    }

    static Act_Pay open(String items, String stockType) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("items", items);
        bundle.putString("stockType", stockType);
        bundle.putString("couldReplenishment", "1");
        return start(new Intent(MyApplication.instance, Act_Pay.class).putExtra("bundle", bundle));
    }

    /**
     * Joins the texts of the given views with single spaces, so one assertion can check several
     * fields in order.
     */
    static String t(Activity a, int... ids) {
        return t(a.getWindow().getDecorView(), ids);
    }

    static String t(View v, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /**
     * Drains the main looper after each click, so the effect of one click, such as a dialog or a
     * changed state, is in place before the next view is clicked.
     */
    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A check box counts as ticked when its background drawable was created from R.mipmap.checked.
     */
    static boolean checked(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId() == R.mipmap.checked;
    }

    /**
     * Reads a row of the goods RecyclerView through its view holder, so the row must be laid out
     * or this throws on a null holder.
     */
    static String row(Activity a, int position, int... ids) {
        return t(((RecyclerView) a.findViewById(R.id.lv_goods)).findViewHolderForAdapterPosition(position).itemView, ids);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
    /**
     * Returns the message of the latest dialog only while it is a showing AlertDialog, and ""
     * otherwise. A null latest dialog also gives "", because instanceof is false for null.
     */
    static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d instanceof AlertDialog && d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
        return message == null ? "" : message.getText().toString();
    }

    /**
     * press() and pick() always act on the latest dialog, so they must follow the click or state
     * that opened it.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(int item) {
        dialog().getListView().performItemClick(null, item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for, then consumes, the next started intent, so calling it twice returns two different
     * starts.
     */
    static Intent next(Activity a) throws Exception {
        Stub.idle(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    // Fields of the last order on the server, or with no keys its lines (itemNo x quantity : type).
    static String order(String... keys) {
        JsonArray orders = Stub.server.db.getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(" ").append(order.get(key).getAsString());
        }
        // Detail lines are listed only when no keys are given, each as itemNo x yhQty : itemType,
        // e.g. "G001x2.0:0".
        for (JsonElement e : keys.length > 0 ? new JsonArray() : order.getAsJsonArray("orderDetails")) {
            JsonObject d = e.getAsJsonObject();
            sb.append(" ").append(d.get("itemNo").getAsString() + "x" + d.get("yhQty").getAsString() + ":" + d.get("itemType").getAsString());
        }
        // Drops the leading space, which means at least one key or one detail line is required.
        return sb.substring(1);
    }

    static void balance(double balance) {
        Stub.server.user("shop01").addProperty("balance", balance);
    }

    @Test
    public void settlesTheCartWithInvoiceAndMemoIntoAnOrder() throws Exception {
        MainAct main = MainActTest.signInAndStart("123456");
        click(main, R.id.ll_cart, R.id.tv_settle);
        Intent settle = next(main);
        Bundle extras = settle.getBundleExtra("bundle");
        assertEquals("G001,G002 0 1", extras.getString("itemNos") + " " + extras.getString("stockType") + " " + extras.getString("couldReplenishment"));
        Act_Pay a = start(settle);
        // Goods total 68.0 is 2 × ¥10 + 3 × ¥16. With the 5.0 coupon, 63.0 is due for 5 pieces of
        // 2 kinds; stored value is preselected because the 500.0 balance covers the total.
        assertEquals("¥68.0 满¥50.0优惠¥5.0 ¥5.0 63.0 5 2 储值支付 500.0",
                t(a, R.id.tv_payGoodsMoney, R.id.tv_couponMsg, R.id.tv_discountsMoney, R.id.tv_payMoney, R.id.tv_goodsCount, R.id.tv_goodsKind, R.id.tv_payWay, R.id.tv_balance));
        assertEquals("true false", checked(a, R.id.iv_balancePay) + " " + checked(a, R.id.iv_wxpay));
        assertEquals("方便面 ¥16.0 3 ¥48.0", row(a, 2, R.id.tv_name, R.id.tv_price, R.id.tv_count, R.id.tv_money));

        click(a, R.id.tv_invoice);
        Intent invoice = next(a);
        Act_Invoice inv = Robolectric.buildActivity(Act_Invoice.class, invoice).setup().get();
        // Choosing the VAT invoice with only a name must be refused with a toast while the invoice
        // screen stays open; adding the number lets it finish.
        click(inv, R.id.rb_vat);
        ((EditText) inv.findViewById(R.id.et_name)).setText("东门便利店");
        click(inv, R.id.tv_sure);
        Stub.idle(() -> ShadowToast.showedToast("请填写完整的发票信息"));
        assertEquals(false, inv.isFinishing());
        ((EditText) inv.findViewById(R.id.et_number)).setText("91440300");
        click(inv, R.id.tv_sure);
        Stub.idle(inv::isFinishing);
        // Robolectric does not route the invoice screen's result back by itself, so it is passed
        // to Act_Pay by hand.
        shadowOf(a).receiveResult(invoice, shadowOf(inv).getResultCode(), shadowOf(inv).getResultIntent());
        assertEquals("增值税普通发票    > 东门便利店 91440300", t(a, R.id.tv_invoice, R.id.tv_invoiceName, R.id.tv_invoiceNumber));

        click(a, R.id.tv_memo);
        View memo = shadowOf(MyApplication.instance).getLatestPopupWindow().getContentView();
        ((EditText) memo.findViewById(R.id.et_memo)).setText("下午送货");
        memo.findViewById(R.id.tv_sure).performClick();
        assertEquals("下午送货", t(a, R.id.tv_memo));

        // With 10.0 stored the payment is refused with a dialog. The balance is raised to 500.0
        // only after the dialog is dismissed, and then the same click places the order.
        balance(10.0);
        click(a, R.id.tv_pay);
        Stub.idle(() -> shown().equals("余额不足"));
        press(BUTTON_POSITIVE);
        balance(500.0);
        click(a, R.id.tv_pay);
        Intent ok = next(a);
        assertEquals("2 2 下午送货 68.0 63.0", order("payWay", "ticketType", "memo", "shouldPayAmt", "realPayAmt"));
        // The balance drops by the amount paid: 500.0 − 63.0 = 437.0.
        assertEquals("G001x2.0:0 G002x3.0:0 437.0", order() + " " + Stub.server.user("shop01").get("balance"));
        // The server empties the cart after the order, possibly after the start of the next
        // activity, so the test waits for it.
        Stub.idle(() -> Stub.post("getShoppingCartInfo", Stub.auth()).getAsJsonArray("data").size() == 0);
        Act_OrderOk orderOk = Robolectric.buildActivity(Act_OrderOk.class, ok).setup().get();
        assertEquals("订单号：" + order("sheetNo") + " 订单金额：¥63.0", t(orderOk, R.id.tv_sheetNo, R.id.tv_money));
        click(orderOk, R.id.tv_orderDetail);
        Act_OrderDetail detail = Robolectric.buildActivity(Act_OrderDetail.class, next(orderOk)).setup().get();
        Stub.idle(() -> ((ListView) detail.findViewById(R.id.lv_goods)).getAdapter() != null);
        // The detail screen shows both amounts, 68.0 before and 63.0 after the discount, and the
        // two goods lines.
        assertEquals("订单号：" + order("sheetNo") + " 订单金额：¥68.0    应付金额：¥63.0 支付方式：储值支付 发票：增值税普通发票  东门便利店  91440300 2",
                t(detail, R.id.tv_sheetNo, R.id.tv_amt, R.id.tv_payWay, R.id.tv_invoice) + " " + ((ListView) detail.findViewById(R.id.lv_goods)).getAdapter().getCount());
        click(detail, R.id.tv_cancelOrder);
        // Cancelling refunds the stored value and returns the coupon to the coupon list. Both
        // happen on the server, so the test waits for both.
        Stub.idle(() -> order("orderStatus").equals("已取消") && Stub.server.db.getAsJsonArray("coupons").size() > 1);
        assertEquals("500.0 CP0001", Stub.server.user("shop01").get("balance") + " " + Stub.server.db.getAsJsonArray("coupons").get(1).getAsJsonObject().get("couponsNo").getAsString());
    }

    @Test
    public void storedValuePastTheBalanceIsRefusedAndMixedWithWeChat() throws Exception {
        // A 50.0 balance is less than the 63.0 due, so stored value alone is refused with a toast
        // and no way of paying is chosen.
        balance(50.0);
        Act_Pay a = open(CART, "0");
        assertEquals("请选择支付方式", t(a, R.id.tv_payWay));
        click(a, R.id.rl_balancePay);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_pay);
        assertEquals("您还没有选择支付方式...", ShadowToast.getTextOfLatestToast());
        click(a, R.id.rl_wxpay, R.id.ll_useBalance);
        assertEquals("混合微信支付 true", t(a, R.id.tv_payWay) + " " + checked(a, R.id.iv_useBalance));
        click(a, R.id.tv_pay);
        // Paying by WeChat first shows a fee dialog; the order is created only after it is
        // confirmed.
        assertEquals("手续费:0.08", shown());
        press(BUTTON_POSITIVE);
        Intent wx = next(a);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Stored value pays 50.0 and WeChat the remaining 13.0. The 0.08 fee brings the total to
        // 63.08, and the balance drops to 0.0.
        assertEquals("4 WX 13.0 50.0 0.08 63.08 0.0", order("payWay", "onlinePayway", "onlinePayAmt", "czPayAmt", "poundage", "doAmt")
                + " " + Stub.server.user("shop01").get("balance"));

        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        // Without WeChat under Robolectric the result page first reports the order unpaid; the
        // test then delivers a PayResp by hand to reach the success state.
        Stub.idle(() -> t(pay, R.id.tv_result).equals("未安装微信，订单未支付"));
        assertEquals("支付金额：¥63.08", t(pay, R.id.tv_money));
        pay.onResp(new PayResp());
        assertEquals("支付成功", t(pay, R.id.tv_result));
        click(pay, R.id.tv_orderDetail);
        assertEquals(order("sheetNo"), next(pay).getBundleExtra("bundle").getString("orderNo"));
    }

    @Test
    public void aBalanceCoveringTheDiscountedAmountIsNotMixedAndACancelledFeeIsNotSent() throws Exception {
        // At 65.0 the balance covers the 63.0 due, so the mixed-balance row is hidden. Cancelling
        // the fee dialog sends no order, and the later stored-value order carries no fee.
        balance(65.0);
        Act_Pay a = open(CART, "0");
        click(a, R.id.rl_wxpay);
        assertEquals(View.GONE, a.findViewById(R.id.ll_useBalance).getVisibility());
        click(a, R.id.tv_pay);
        press(BUTTON_NEGATIVE);
        click(a, R.id.rl_balancePay, R.id.tv_pay);
        next(a);
        assertEquals("2 0.0 63.0", order("payWay", "poundage", "doAmt"));
    }

    @Test
    public void useBalanceStaysOffWhenTheAmountDropsToZero() throws Exception {
        balance(50.0);
        // A coupon worth 500 with no threshold can take the amount due to zero.
        Stub.server.db.getAsJsonArray("coupons").add(new JsonParser().parse("{username:shop01,couponsNo:CP0009,limitAmt:0,subAmt:500}"));
        Act_Pay a = open(CART, "0");
        click(a, R.id.tv_checkCoupon);
        pick(1);
        click(a, R.id.rl_wxpay, R.id.tv_checkCoupon);
        pick(2);
        // Turning on the balance mix and then choosing cash on delivery must leave the pay way as
        // cash on delivery, not a mixed payment.
        click(a, R.id.ll_useBalance, R.id.rl_arrivalpay);
        assertEquals("货到付款", t(a, R.id.tv_payWay));
    }

    @Test
    public void couponAndMjDiscountNeverBelowZeroAndYeeGoesToThePayPage() throws Exception {
        Act_Pay a = open(G006x3, "0");
        // Three G006 cost 120.0. The 10.0 mj discount and the 15.0 coupon together take 25.0,
        // leaving 95.0.
        assertEquals("满¥100.0减¥10.0 减¥10.0 满¥100.0优惠¥15.0 ¥25.0 95.0", t(a, R.id.tv_mjMsg, R.id.tv_mjAmt, R.id.tv_couponMsg, R.id.tv_discountsMoney, R.id.tv_payMoney));
        click(a, R.id.tv_checkCoupon);
        pick(1);
        // The first coupon in the list gives only 5.0: 120 − 10 − 5 = 105.0.
        assertEquals("优惠¥5.0 > 105.0", t(a, R.id.tv_checkCoupon, R.id.tv_payMoney));
        click(a, R.id.rl_yeepay, R.id.tv_pay);
        Intent ok = next(a);
        assertEquals("CP0001 5.0 MJ0001 105.0 待付款", order("couponsNo", "couponsAmt", "mjSheetNo", "realPayAmt", "orderStatus"));
        Act_OrderOk orderOk = Robolectric.buildActivity(Act_OrderOk.class, ok).setup().get();
        Bundle yee = next(orderOk).getBundleExtra("bundle");
        // Choosing the YEE pay way makes the order-result screen open a pay page whose URL is
        // built from the server base, the new sheet number and the pay way.
        assertEquals(Stub.server.base + "supplyapp/pay/index.html?sheetNo=" + order("sheetNo") + "&payway=YEE YEE 105.0",
                yee.getString("url") + " " + yee.getString("payway") + " " + yee.getDouble("realPayAmt"));

        Stub.server.db.getAsJsonArray("coupons").add(new JsonParser().parse("{username:shop01,couponsNo:CP0009,limitAmt:0,subAmt:500}"));
        Act_Pay b = open(G006x3, "0");
        assertEquals("0.0 请选择支付方式", t(b, R.id.tv_payMoney, R.id.tv_payWay));
        click(b, R.id.rl_wxpay);
        assertEquals("金额为0时只能选择余额支付或货到付款", ShadowToast.getTextOfLatestToast());
        click(b, R.id.tv_pay);
        assertEquals("您还没有选择支付方式...", ShadowToast.getTextOfLatestToast());
        click(b, R.id.rl_balancePay, R.id.tv_pay);
        next(b);
        // The 500 coupon is recorded at 110.0, the 120.0 left after the mj discount, so the amount
        // due stops at 0.0. At zero only stored value or cash on delivery is accepted.
        assertEquals("0.0 110.0", order("realPayAmt", "couponsAmt"));
    }

    @Test
    public void alipayTakesTheServersOrderStringAndEndsUnpaid() throws Exception {
        Act_Pay a = open(G006x3, "0");
        click(a, R.id.rl_alipay, R.id.tv_pay);
        Intent ok = next(a);
        Act_OrderOk orderOk = Robolectric.buildActivity(Act_OrderOk.class, ok).setup().get();
        // Alipay's client cannot complete in the test, so the result screen ends on the unpaid
        // message while the order stays pending payment.
        Stub.idle(() -> t(orderOk, R.id.tv_result).equals("订单未支付"));
        assertEquals("1 ZFB 95.0 待付款", order("payWay", "onlinePayway", "onlinePayAmt", "orderStatus"));
        // The string is the server's, for that order: once the order is cancelled it is refused and nothing is paid.
        Stub.post("cancelOrder", Stub.auth() + "&sheetNo=" + order("sheetNo"));
        Act_OrderOk again = Robolectric.buildActivity(Act_OrderOk.class, ok).setup().get();
        Stub.idle(() -> "订单无需支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", t(again, R.id.tv_result));
    }

    @Test
    public void cashOnDeliveryHidesCouponMjAndFullGiftWhereTheSettingsSay() throws Exception {
        JsonObject setting = Stub.server.db.getAsJsonObject("setting");
        setting.addProperty("defaultPayWay", "0");
        Stub.signIn();
        Act_Pay a = open(G006x10, "0");
        // With cash on delivery as the default, the coupon, mj and full-gift choices are hidden
        // and the full 10 × 40.0 = 400.0 is due. The gift count still reads 1.
        assertEquals("货到付款 400.0 1 货到付款不能使用优惠券 此活动不支持货到付款", t(a, R.id.tv_payWay, R.id.tv_payMoney, R.id.tv_giftCount, R.id.tv_couponMsg, R.id.tv_fullGiftMsg));
        for (int id : new int[]{R.id.rl_mj, R.id.tv_checkCoupon, R.id.tv_checkFullGift}) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }

        // Once these settings allow promotions with cash on delivery, the mj discount applies: 400
        // − 30 − 15 = 355.0 due.
        for (String flag : new String[]{"codPayMjFlag", "codPayMzFlag", "autoCoupons"}) {
            setting.addProperty(flag, "1");
        }
        Stub.signIn();
        Act_Pay b = open(G006x10, "0");
        assertEquals("满¥200.0减¥30.0 355.0 您已参与满赠活动", t(b, R.id.tv_mjMsg, R.id.tv_payMoney, R.id.tv_fullGiftMsg));
        // The first press declines the full-gift prompt that opens with the screen, and the second
        // declines the one shown on paying, so the order goes without gifts.
        press(BUTTON_NEGATIVE);
        click(b, R.id.tv_pay);
        press(BUTTON_NEGATIVE);
        next(b);
        assertEquals("0 355.0", order("payWay", "codPayAmt"));

        // Stock type "2" still allows cash on delivery but hides the coupon row, leaving the
        // undiscounted 120.0 due.
        Act_Pay self = open(G006x3, "2");
        assertEquals(View.VISIBLE + " " + View.GONE + " 120.0", self.findViewById(R.id.rl_arrivalpay).getVisibility() + " "
                + self.findViewById(R.id.rl_coupon).getVisibility() + " " + t(self, R.id.tv_payMoney));
    }

    @Test
    public void fullGiftsArePickedCancelledAndCounted() throws Exception {
        Act_Pay a = open(G006x10, "0");
        // Confirming the opening gift prompt without picking a set is refused with a toast.
        press(BUTTON_POSITIVE);
        assertEquals("请选择赠品", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_pay);
        assertEquals("您的订单满足满赠条件，是否先选择赠品再下单？否则订单将不包含满赠赠品", shown());
        press(BUTTON_POSITIVE);
        pick(0);
        press(BUTTON_POSITIVE);
        // After the first set is picked, its 3 gift pieces are counted into 13 pieces of 3 kinds.
        assertEquals("已选择 > 3 13 3", t(a, R.id.tv_checkFullGift, R.id.tv_giftCount, R.id.tv_goodsCount, R.id.tv_goodsKind));
        click(a, R.id.tv_checkFullGift);
        press(BUTTON_NEGATIVE);
        // Cancelling the gift dialog clears the choice, and the count falls back to 1.
        assertEquals("请选择赠品套餐 > 1", t(a, R.id.tv_checkFullGift, R.id.tv_giftCount));
        click(a, R.id.tv_checkFullGift);
        pick(1);
        press(BUTTON_POSITIVE);
        click(a, R.id.tv_pay);
        next(a);
        // Gift lines go into the order after the bought line, with item type 2.
        assertEquals("G006x10.0:0 G007x1.0:2 G002x1.0:2", order());
    }

    @Test
    public void exchangedGoodsComeFromTheOrderMeeting() throws Exception {
        Act_Pay a = open(CART, "0");
        click(a, R.id.tv_checkExchange);
        ((EditText) find(dialog().getWindow().getDecorView())).setText("5");
        press(BUTTON_POSITIVE);
        Stub.idle(() -> t(a, R.id.tv_payMoney).equals("48.0"));
        // The two G001 become exchanged goods, so only the three G002 are paid: 3 × 16.0 = 48.0,
        // for 5 pieces in all.
        assertEquals("2 3 5", t(a, R.id.tv_exchangeCount, R.id.tv_payGoodsCount, R.id.tv_goodsCount));
        assertEquals("[兑换] 矿泉水 ¥0.00", row(a, 2, R.id.tv_gift, R.id.tv_name, R.id.tv_money));
        click(a, R.id.tv_pay);
        next(a);
        assertEquals("G002x3.0:0 G001x2.0:2", order());
        // Placing the order lowers the exchange quantity left on the server to 1.
        assertEquals(1, Stub.server.db.getAsJsonArray("exchanges").get(0).getAsJsonObject().get("qty").getAsInt());
    }

    static View find(View view) {
        // Depth-first search that checks each child's subtree before the view itself, and returns
        // the first EditText found or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? view : null;
    }

    @Test
    public void noGoodsOffersTheWayBackToTheCart() throws Exception {
        // An empty item list shows an error dialog instead of an amount; confirming it finishes
        // Act_Pay.
        Act_Pay a = open("[]", "0");
        assertEquals("获取结算商品失败，请返回购物车重试。", shown());
        press(BUTTON_POSITIVE);
        assertEquals(true, a.isFinishing());
    }
}
