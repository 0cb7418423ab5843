/*
 * Holds a sheetNo, discount, zkText and date range; Promotion keeps a list of these, and Goods has
 * matching discount and zkText fields.
 */
package com.bradavia.rnsp.bean;

public class ZK {
    private String sheetNo;
    private double discount;
    private String zkText;
    private String startDate;
    private String endDate;

    public String getSheetNo() { return sheetNo; }
    public double getDiscount() { return discount; }
    public String getZkText() { return zkText; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
}
