/*
 * Confirms a just-submitted order and starts its payment. init reads sheetNo, realPayAmt,
 * poundage, payWay and body from the "bundle" extra, shows the number and amount, then branches on
 * payWay: 3 asks the server for an Alipay order string, and 4 and 6 ask for a pay URL. Any other
 * payWay only shows the order. The Alipay SDK call runs on a background thread, and its result is
 * shown on the main thread while the activity lives. The detail button opens Act_OrderDetail for
 * the same sheetNo.
 */
package com.bradavia.rnsp.ui.orderok;

import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.orderdetail.Act_OrderDetail;
import com.bradavia.rnsp.ui.yeepay.Act_YeePay;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.MathUtil;

import java.util.Map;
import java.util.concurrent.Callable;

import butterknife.OnClick;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The order just submitted: its number and amount. Alipay orders (payWay 3) are paid here with the server's order
 * string; quick-pay (payWay 4) and prepay (payWay 6) orders go on to the server's pay page in Act_YeePay.
 */
public class Act_OrderOk extends BaseMvpActivity<Act_OrderOk, BasePresenter<Act_OrderOk>> {
    private String sheetNo;
    private double realPayAmt;

    @Override
    protected int initViewId() {
        return R.layout.act_orderok;
    }

    @Override
    public BasePresenter<Act_OrderOk> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("下单成功");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        sheetNo = bundle.getString("sheetNo");
        realPayAmt = bundle.getDouble("realPayAmt");
        ((TextView) findViewById(R.id.tv_sheetNo)).setText("订单号：" + sheetNo);
        ((TextView) findViewById(R.id.tv_money)).setText("订单金额：¥" + MathUtil.getDouble2(realPayAmt + bundle.getDouble("poundage")));
        int payWay = bundle.getInt("payWay");
        if (payWay == 3) {
            aliPay(bundle.getString("body"));
        } else if (payWay == 4 || payWay == 6) {
            // payWay 4 is sent as "YEE" and 6 as "YFK", the same codes Act_OrderDetail names 快捷支付
            // and 预付款.
            getPayUrl(payWay == 4 ? "YEE" : "YFK");
        }
    }

    private void aliPay(String body) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", sheetNo);
        map.put("body", body);
        OpickLoader.onPost(this, RequestsURL.getAliPayInfo(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                final String orderInfo = Tools.getGson().toJsonTree(baseBean.getData()).getAsJsonObject().get("orderInfo").getAsString();
                // PayTask.payV2 blocks until Alipay finishes, so it runs on the io scheduler. Its
                // second argument asks the SDK to show its own loading view.
                Observable.fromCallable(new Callable<Map<String, String>>() {
                    @Override
                    public Map<String, String> call() {
                        return new PayTask(Act_OrderOk.this).payV2(orderInfo, true);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .compose(Act_OrderOk.this.<Map<String, String>>bindToLifecycle()).subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) {
                        // 9000 shows paid and 6001 shows cancelled. Any other status, including a
                        // missing one, shows 订单未支付.
                        String status = result.get("resultStatus");
                        ((TextView) findViewById(R.id.tv_result)).setText("9000".equals(status) ? "支付成功" : "6001".equals(status) ? "已取消支付" : "订单未支付");
                    }
                });
            }
        });
    }

    private void getPayUrl(final String payway) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", sheetNo);
        map.put("payway", payway);
        OpickLoader.onPost(this, RequestsURL.getPayUrl(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                Bundle bundle = new Bundle();
                // Act_YeePay gets the pay code, sheet number, the server's url and realPayAmt
                // without poundage.
                bundle.putString("payway", payway);
                bundle.putString("sheetNo", sheetNo);
                bundle.putString("url", Tools.getGson().toJsonTree(baseBean.getData()).getAsJsonObject().get("url").getAsString());
                bundle.putDouble("realPayAmt", realPayAmt);
                openActivity(Act_YeePay.class, bundle);
            }
        });
    }

    @OnClick(R.id.tv_orderDetail)
    public void orderDetail() {
        Bundle bundle = new Bundle();
        // The key is orderNo, which Act_OrderDetail reads from its bundle.
        bundle.putString("orderNo", sheetNo);
        openActivity(Act_OrderDetail.class, bundle);
    }
}
