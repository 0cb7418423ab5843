/*
 * Walks every cart list in Constant and gathers each line whose submitState is 1 into a JSON array
 * of itemNo, sourceNo and realQty. It posts that array with the base request fields through
 * OpickLoader. When nothing is marked, no request is made. Only a success resets the sent lines to
 * 0; a refusal or an exception just logs, so those lines stay marked and go out again on the next
 * call.
 */
package com.bradavia.rnsp.constant;

import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.system.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;

/**
 * Sends the cart lines changed here (submitState 1) to the server; a quantity of 0 takes the
 * line off the server's cart.
 */
public class UpdataCart {

    public static void updata(Activity activity) {
        // Holds the live cart objects themselves, so the success callback can reset their flags
        // once the request returns.
        final List<Goods> changed = new ArrayList<>();
        List<Map<String, Object>> items = new ArrayList<>();
        for (List<Goods> goodses : Constant.getCartGoodsesMap().values()) {
            for (Goods goods : goodses) {
                if (goods.getSubmitState() == 1) {
                    changed.add(goods);
                    Map<String, Object> item = new HashMap<>();
                    item.put("itemNo", goods.getItemNo());
                    item.put("sourceNo", goods.getSourceNo());
                    item.put("realQty", goods.getRealQty());
                    items.add(item);
                }
            }
        }
        if (changed.isEmpty()) {
            return;
        }
        Map<String, String> map = RequestsURL.getBaseMap();
        // All lines go as one JSON string under "items", each entry an object with itemNo,
        // sourceNo and realQty, where a realQty of 0 removes that line.
        map.put("items", Tools.getGson().toJson(items));
        OpickLoader.onPost(RequestsURL.updateShoppingCart(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                for (Goods goods : changed) {
                    goods.setSubmitState(0);
                }
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("购物车提交出错: " + baseBean.getMsg());
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("购物车提交失败: " + errorMeg);
            }
        });
    }
}
