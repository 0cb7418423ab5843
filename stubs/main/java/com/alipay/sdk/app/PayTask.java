package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), which no registry serves: just the
 * members the app calls. No payment service is rebuilt and there is no Alipay on this machine, so every payment
 * ends unpaid (resultStatus 4000).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "未安装支付宝，订单未支付");
        result.put("result", "");
        return result;
    }
}
