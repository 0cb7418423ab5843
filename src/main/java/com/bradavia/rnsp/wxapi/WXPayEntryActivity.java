/*
 * Reads the order number and amounts from the launching intent's bundle and shows them, then asks
 * the server for that order's pay parameters and hands them to the WeChat SDK. WeChat's reply
 * arrives as a new intent, which onNewIntent passes to handleIntent so that onResp can show the
 * outcome in tv_result. The order-detail button opens Act_OrderDetail for the same sheet number.
 */
package com.bradavia.rnsp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BaseMvpActivity;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.ui.orderdetail.Act_OrderDetail;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.MathUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import butterknife.OnClick;

/**
 * WeChat pay of a submitted order: the pay request is built from the server's answer for the order and goes to
 * WeChat, which answers through onResp. Without WeChat on the device the order stays unpaid.
 */
public class WXPayEntryActivity extends BaseMvpActivity<WXPayEntryActivity, BasePresenter<WXPayEntryActivity>> implements IWXAPIEventHandler {
    private IWXAPI api;
    private String sheetNo;
    private TextView tv_result;

    @Override
    protected int initViewId() {
        return R.layout.act_wxpay;
    }

    @Override
    public BasePresenter<WXPayEntryActivity> initPresenter() {
        return new BasePresenter<>();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("微信支付");
        // The launching intent must carry a "bundle" extra with sheetNo; realPayAmt and poundage
        // read as 0 when absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        sheetNo = bundle.getString("sheetNo");
        ((TextView) findViewById(R.id.tv_sheetNo)).setText("订单号：" + sheetNo);
        ((TextView) findViewById(R.id.tv_money)).setText("支付金额：¥" + MathUtil.getDouble2(bundle.getDouble("realPayAmt") + bundle.getDouble("poundage")));
        tv_result = findViewById(R.id.tv_result);
        // Created with a null app id; registerApp later sets the id from the server's answer.
        api = WXAPIFactory.createWXAPI(this, null);
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sheetNo", sheetNo);
        OpickLoader.onPost(this, RequestsURL.getWxPayInfo(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // The answer's fields are PayReq's: appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign.
                PayReq req = Tools.getGson().fromJson(Tools.getGson().toJson(baseBean.getData()), PayReq.class);
                // The check runs only after the server answers, so the pay info is requested even
                // without WeChat.
                if (!api.isWXAppInstalled()) {
                    tv_result.setText("未安装微信，订单未支付");
                } else {
                    // The app id is registered before the request is sent with it.
                    api.registerApp(req.appId);
                    api.sendReq(req);
                }
            }
        });
    }

    // WeChat comes back to this screen (singleTop) with its answer.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // handleIntent parses WeChat's reply and calls onReq or onResp on this handler.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // In the WeChat SDK 0 is success and -2 a user cancel; every other code shows as
            // failure.
            tv_result.setText(resp.errCode == 0 ? "支付成功" : resp.errCode == -2 ? "已取消支付" : "支付失败");
        }
    }

    @OnClick(R.id.tv_orderDetail)
    public void orderDetail() {
        Bundle bundle = new Bundle();
        // The sheet number is passed under the key orderNo.
        bundle.putString("orderNo", sheetNo);
        openActivity(Act_OrderDetail.class, bundle);
    }
}
