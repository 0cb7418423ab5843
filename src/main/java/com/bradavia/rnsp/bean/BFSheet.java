package com.bradavia.rnsp.bean;

import java.util.List;

/**
 * A full-gift sheet the order reaches: the goods it gives (giftFlag 2, or 3 for a first-purchase "SZ" sheet).
 */
public class BFSheet {
    private String sheetNo;
    private String promotionType;
    private double reachVal;
    private List<Goods> giftGoods;

    public String getSheetNo() { return sheetNo; }
    public String getPromotionType() { return promotionType; }
    public double getReachVal() { return reachVal; }
    public List<Goods> getGiftGoods() { return giftGoods; }
}
