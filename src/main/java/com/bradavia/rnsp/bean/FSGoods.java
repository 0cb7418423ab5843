/*
 * Holds a sheetNo, price, limitedQty and date range; Promotion keeps these in a map under a string
 * key.
 */
package com.bradavia.rnsp.bean;

public class FSGoods {
    private String sheetNo;
    private double price;
    private int limitedQty;
    private String startDate;
    private String endDate;

    public String getSheetNo() { return sheetNo; }
    public double getPrice() { return price; }
    public int getLimitedQty() { return limitedQty; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
}
