package com.bradavia.rnsp.constant;

import com.bradavia.rnsp.bean.Goods;

import java.util.List;

public class CountUtil {

    /**
     * The number of cart lines, over every source, that still have a quantity.
     */
    public static int getBuyCount() {
        int count = 0;
        for (List<Goods> goodses : Constant.getCartGoodsesMap().values()) {
            for (Goods goods : goodses) {
                if (goods.getRealQty() > 0) {
                    count++;
                }
            }
        }
        return count;
    }
}
