/*
 * Holds one order line entirely as strings, price, yhQty and subAmt included, so any arithmetic on
 * them needs parsing first, and parsing fails on non-numeric text.
 */
package com.bradavia.rnsp.bean;

public class OrderGoods {
    private String itemNo;
    private String itemName;
    private String itemSize;
    private String price;
    private String yhQty;
    private String subAmt;
    private String itemType;

    public String getItemNo() { return itemNo; }
    public String getItemName() { return itemName; }
    public String getItemSize() { return itemSize; }
    public String getPrice() { return price; }
    public String getYhQty() { return yhQty; }
    public String getSubAmt() { return subAmt; }
    public String getItemType() { return itemType; }
}
