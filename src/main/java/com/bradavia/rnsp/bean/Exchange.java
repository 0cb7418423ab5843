package com.bradavia.rnsp.bean;

/**
 * Goods booked at an order meeting that the branch may still take in an order: qty units of itemNo.
 */
public class Exchange {
    private String sheetNo;
    private String itemNo;
    private int qty;

    public String getSheetNo() { return sheetNo; }
    public String getItemNo() { return itemNo; }
    public int getQty() { return qty; }
}
