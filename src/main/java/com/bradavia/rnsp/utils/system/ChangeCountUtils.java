/*
 * Adjusts a goods item's purchase quantity, realQty, up one step, down one step, or to a typed
 * value, keeping it a multiple of supplySpec and within the minimum order, the purchase limit and
 * stock. For promotion type "SD" the limit is limitedQty instead of maxSupplyQty. realQty is
 * changed on the Goods itself, the item is usually stored with MatchGoods.setBuyGoodses under its
 * sourceNo, and the new quantity is returned, with a toast when a rule cuts the value.
 */
package com.bradavia.rnsp.utils.system;

import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.MatchGoods;
import com.bradavia.rnsp.utils.view.ToastUtils;

public class ChangeCountUtils {

    /**
     * 数量增加一个加量
     */
    public static int add(Goods goods) {

        // Returned only by the two early exits below, which leave realQty unchanged but still
        // store the item.
        int buyCount = 0;
        int maxSupplyQty = goods.getMaxSupplyQty();

        //特价
        if ("SD".equals(goods.getPromotionType())) {
            maxSupplyQty = goods.getLimitedQty();
        }

        //限购小于起购
        if (maxSupplyQty < goods.getMinSupplyQty()) {
            ToastUtils.showToast("限购小于起订");
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            return buyCount;
        }

        //库存不足
        if (goods.getStockQty() < goods.getMinSupplyQty()) {
            ToastUtils.showToast("库存不足");
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            return buyCount;
        }

        // Example with supplySpec 6, minSupplyQty 12, limit 40, stock 100: from 0 the step gives
        // 6, raised to 12; later steps give 18, 24, 30, 36.
        goods.setRealQty(goods.getRealQty() + goods.getSupplySpec());//加一个加量
        //实际购买量小于起订量
        if (goods.getRealQty() < goods.getMinSupplyQty()) {
            goods.setRealQty(goods.getMinSupplyQty());//则让实际购买量等于起订量
        }
        //购买数量大于限购
        if (goods.getRealQty() > maxSupplyQty) {
            goods.setRealQty((maxSupplyQty / goods.getSupplySpec()) * goods.getSupplySpec());//则让购买数量等于线购数量
            ToastUtils.showToast("已达购买上限");
        }
        //购买数量大于库存
        if (goods.getRealQty() > goods.getStockQty() && maxSupplyQty > goods.getStockQty()) {
            goods.setRealQty((goods.getStockQty() / goods.getSupplySpec()) * goods.getSupplySpec());//则让购买库存等于库存数量
            ToastUtils.showToast("库存不足");
        }

        MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);

        return goods.getRealQty();
    }

    /**
     * 数量减少一个减量
     */
    public static int minus(Goods goods) {
        // An item already at 0 returns without being stored again.
        if (goods.getRealQty() <= 0) {//实际购买数量不大于0时，不再减少
            return 0;
        }
        int maxSupplyQty = goods.getMaxSupplyQty();

        //特价
        if ("SD".equals(goods.getPromotionType())) {
            maxSupplyQty = goods.getLimitedQty();
        }
        goods.setRealQty(goods.getRealQty() - goods.getSupplySpec());//减一个减量
        //购买数量大于限购
        if (goods.getRealQty() > maxSupplyQty) {
            goods.setRealQty((maxSupplyQty / goods.getSupplySpec()) * goods.getSupplySpec());//则让购买数量等于限购数量
        }
        // Falling below the minimum drops to 0 instead of stopping at the minimum: with step 6 and
        // minimum 12, 12 becomes 6 and then 0.
        if (goods.getRealQty() < goods.getMinSupplyQty()) {//实际购买数量小于起订量时，应为0
            goods.setRealQty(0);
        }
        MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
        return goods.getRealQty();
    }

    /**
     * 直接输入数量
     */
    public static int insert(Goods goods, int buyCount) {
        int maxSupplyQty = goods.getMaxSupplyQty();

        //特价
        if ("SD".equals(goods.getPromotionType())) {
            maxSupplyQty = goods.getLimitedQty();
        }
        // Zero or negative input clears the item.
        if (buyCount <= 0) {
            goods.setRealQty(0);
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            return 0;
        }
        //限购小于加量
        if (maxSupplyQty < goods.getSupplySpec()) {
            goods.setRealQty(0);
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            ToastUtils.showToast("限购小于起");
            return 0;
        }
        //库存小于起订量
        if (goods.getStockQty() < goods.getMinSupplyQty()) {
            goods.setRealQty(0);
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            ToastUtils.showToast("库存不足");
            return 0;
        }

        // Rounds up to a step multiple: with step 6, 13 leaves remainder 1 and becomes (2 + 1) * 6
        // = 18, while 12 stays 12.
        int angle = buyCount % goods.getSupplySpec();
        if (angle > 0) {//如果购买数量不是加量的整数倍，则向上取加量+1
            goods.setRealQty(((buyCount / goods.getSupplySpec()) + 1) * goods.getSupplySpec());
        } else {//如果购买数量是加量的整数倍，则向上取加量
            goods.setRealQty(((buyCount / goods.getSupplySpec())) * goods.getSupplySpec());
        }
        //实际购买量小于起订量
        if (goods.getRealQty() < goods.getMinSupplyQty()) {
            goods.setRealQty(goods.getMinSupplyQty());//则让实际购买量等于起订量
        }

        //购买数量大于库存
        if (goods.getRealQty() > goods.getStockQty() && maxSupplyQty >= goods.getStockQty()) {
            goods.setRealQty((goods.getStockQty() / goods.getSupplySpec()) * goods.getSupplySpec());//则让实际购买量等于最大库存量
            ToastUtils.showToast("库存不足, 您最多可购买" + goods.getRealQty() + "个");
        }
        //购买数量大于限购
        if (goods.getRealQty() > maxSupplyQty && goods.getStockQty() >= maxSupplyQty) {
            goods.setRealQty((maxSupplyQty / goods.getSupplySpec()) * goods.getSupplySpec());//则让购买数量等于限购数量
            ToastUtils.showToast("已超过限购，您最多可购买" + goods.getRealQty() + "个");
        }
        MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);

        return goods.getRealQty();
    }
}
