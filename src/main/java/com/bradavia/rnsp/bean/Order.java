/*
 * Holds one order's sheet number, status, creation date, pay fields and invoice fields; the three
 * amounts are doubles and everything else is a string. Only doAmt, taxpayer and taxNumber can be
 * changed after the object exists.
 */
package com.bradavia.rnsp.bean;

public class Order {
    private String sheetNo;
    private String orderStatus;
    private String createDate;
    private String payWay;
    private String onlinePayway;
    private double shouldPayAmt;
    private double realPayAmt;
    private double doAmt;
    private String ticketType;
    private String taxpayer;
    private String taxNumber;

    public String getSheetNo() { return sheetNo; }
    public String getOrderStatus() { return orderStatus; }
    public String getCreateDate() { return createDate; }
    public String getPayWay() { return payWay; }
    public String getOnlinePayway() { return onlinePayway; }
    public double getShouldPayAmt() { return shouldPayAmt; }
    public double getRealPayAmt() { return realPayAmt; }
    public double getDoAmt() { return doAmt; }
    /**
     * The only amount with a setter; shouldPayAmt and realPayAmt stay as built.
     */
    public void setDoAmt(double doAmt) { this.doAmt = doAmt; }
    public String getTicketType() { return ticketType; }
    public String getTaxpayer() { return taxpayer; }
    public void setTaxpayer(String taxpayer) { this.taxpayer = taxpayer; }
    public String getTaxNumber() { return taxNumber; }
    public void setTaxNumber(String taxNumber) { this.taxNumber = taxNumber; }
}
