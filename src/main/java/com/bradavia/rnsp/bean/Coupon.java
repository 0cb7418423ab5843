/*
 * Holds a couponsNo with two amounts, limitAmt and subAmt, all read-only.
 */
package com.bradavia.rnsp.bean;

public class Coupon {
    private String couponsNo;
    private double limitAmt;
    private double subAmt;

    public String getCouponsNo() { return couponsNo; }
    public double getLimitAmt() { return limitAmt; }
    public double getSubAmt() { return subAmt; }
}
