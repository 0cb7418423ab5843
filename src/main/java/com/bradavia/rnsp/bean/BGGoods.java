/*
 * Holds one rule with itemNo, giftName, buyQty, giftQty, orderedQty and a date range, all
 * read-only; Promotion keeps lists of these keyed by item, brand or class number.
 */
package com.bradavia.rnsp.bean;

public class BGGoods {
    private String itemNo;
    private String giftName;
    private int buyQty;
    private int giftQty;
    private int orderedQty;
    private String startDate;
    private String endDate;

    public String getItemNo() { return itemNo; }
    public String getGiftName() { return giftName; }
    public int getBuyQty() { return buyQty; }
    public int getGiftQty() { return giftQty; }
    public int getOrderedQty() { return orderedQty; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
}
