/*
 * Shows one order, named by orderNo in the intent's "bundle" extra, and acts on it through
 * OrderDetailPresenter, which answers through the IOrderDetailView callbacks here. refresh asks
 * for the order's detail and its state flow as two separate requests, and each answer fills its
 * own part of the screen. Cancelling and confirming receipt both refresh after success. Reordering
 * reads the server's cart into the shared cart map before opening MainAct on tab 3.
 */
package com.bradavia.rnsp.ui.orderdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.bean.Order;
import com.bradavia.rnsp.bean.OrderGoods;
import com.bradavia.rnsp.bean.OrderState;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.main.MainPresenter;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.util.List;

import butterknife.OnClick;

public class Act_OrderDetail extends BaseMvpActivity<IOrderDetailView, OrderDetailPresenter> implements IOrderDetailView {

    private String orderNo;
    private TextView tv_sheetNo, tv_orderStatus, tv_amt, tv_payWay, tv_invoice;
    private LinearLayout ll_orderState;
    private ListView lv_goods;

    @Override
    protected int initViewId() {
        return R.layout.act_orderdetail;
    }

    @Override
    public OrderDetailPresenter initPresenter() {
        return new OrderDetailPresenter(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("订单详情");
        // The caller must put a bundle under "bundle" holding orderNo, as Act_OrderOk does.
        orderNo = getIntent().getBundleExtra("bundle").getString("orderNo");
        tv_sheetNo = findViewById(R.id.tv_sheetNo);
        tv_orderStatus = findViewById(R.id.tv_orderStatus);
        tv_amt = findViewById(R.id.tv_amt);
        tv_payWay = findViewById(R.id.tv_payWay);
        tv_invoice = findViewById(R.id.tv_invoice);
        ll_orderState = findViewById(R.id.ll_orderState);
        lv_goods = findViewById(R.id.lv_goods);
        refresh();
    }

    private void refresh() {
        // The two requests run independently, so the detail and the state flow may arrive in
        // either order.
        presenter.getOrderDetail(orderNo);
        presenter.getOrderFlow(orderNo);
    }

    @OnClick({R.id.tv_cancelOrder, R.id.tv_receiveOrder, R.id.tv_againOrder})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancelOrder://取消订单
                presenter.cancelOrder(orderNo);
                break;
            case R.id.tv_receiveOrder://确认收货
                presenter.submitReceiveOrder(orderNo);
                break;
            case R.id.tv_againOrder://再来一单
                presenter.againOrder(orderNo);
                break;
        }
    }

    @Override
    public void setView(Order order) {
        tv_sheetNo.setText("订单号：" + order.getSheetNo());
        tv_orderStatus.setText("订单状态：" + order.getOrderStatus());
        tv_amt.setText("订单金额：¥" + order.getShouldPayAmt() + "    应付金额：¥" + order.getDoAmt());
        // The server's payWay: 0 cash on delivery, 1 online, 2 stored value, 4 stored value mixed with the rest.
        String online = order.getOnlinePayway();
        // The online pay code picks the name. Any other code, including null, reads as 货到付款.
        String way = "WX".equals(online) ? "微信支付" : "ZFB".equals(online) ? "支付宝"
                : "YEE".equals(online) ? "快捷支付" : "YFK".equals(online) ? "预付款" : "货到付款";
        // payWay overrides the online name: "2" always shows 储值支付, and "4" prefixes 混合, so "WX"
        // with "4" shows 混合微信支付. Any other payWay keeps the name from the online code.
        if ("2".equals(order.getPayWay())) {
            way = "储值支付";
        } else if ("4".equals(order.getPayWay())) {
            way = "混合" + way;
        }
        tv_payWay.setText("支付方式：" + way);
        // ticketType "1" is personal with a title, and "2" is VAT with a title and number. These
        // are the values Act_Invoice saves as chooseType + 1; anything else shows no invoice.
        if ("1".equals(order.getTicketType())) {
            tv_invoice.setText("发票：个人  " + order.getTaxpayer());
        } else if ("2".equals(order.getTicketType())) {
            tv_invoice.setText("发票：增值税普通发票  " + order.getTaxpayer() + "  " + order.getTaxNumber());
        } else {
            tv_invoice.setText("发票：不开发票");
        }
    }

    @Override
    public void setOrderState(List<OrderState> orderStates) {
        // Old rows are removed so a refresh after cancel or receipt doesn't append the flow twice.
        ll_orderState.removeAllViews();
        for (OrderState state : orderStates) {
            TextView tv = new TextView(this);
            tv.setText(state.getCreateDate() + "  " + state.getContent());
            ll_orderState.addView(tv);
        }
    }

    @Override
    public void setOrderGoods(List<OrderGoods> orderGoods) {
        // A new adapter is made on each answer, so the list shows only the latest goods.
        lv_goods.setAdapter(new OrderGoodsAdapter(this, orderGoods));
    }

    @Override
    public void cancelOrderSuccess() {
        ToastUtils.showToast("订单已取消");
        refresh();
    }

    @Override
    public void submitReceiveOrderSuccess() {
        ToastUtils.showToast("已确认收货");
        refresh();
    }

    @Override
    public void againOrderSuccess() {
        // The goods went into the server's cart: read it again before the cart tab lists it.
        OpickLoader.onPost(this, RequestsURL.getShoppingCartInfo(), RequestsURL.getBaseMap(), new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // The cart map is filled before MainAct opens, so its cart tab lists the reordered
                // goods.
                MainPresenter.putCart(baseBean);
                openActivity(MainAct.class, null);
                // The tab is set through the static MainAct.instance right after openActivity.
                MainAct.instance.setTabSelection(3);
            }
        });
    }

    @Override
    public void showLoading() {
        bShowLoading(false, "加载中...");
    }

    @Override
    public void hideLoading() {
        bHideLoading();
    }
}
