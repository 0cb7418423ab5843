/*
 * Holds a promotionSheetNo with a reachVal and a bonousAmt, all read-only.
 */
package com.bradavia.rnsp.bean;

public class MJ {
    private String promotionSheetNo;
    private double reachVal;
    private double bonousAmt;

    public String getPromotionSheetNo() { return promotionSheetNo; }
    public double getReachVal() { return reachVal; }
    public double getBonousAmt() { return bonousAmt; }
}
