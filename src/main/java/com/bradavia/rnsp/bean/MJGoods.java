/*
 * Holds a filterType and filterValue with reachVal, subMoney and a date range; it is Serializable
 * because Goods, which holds a list of these, is Serializable too.
 */
package com.bradavia.rnsp.bean;

import java.io.Serializable;

public class MJGoods implements Serializable {
    private String filterType;
    private String filterValue;
    private double reachVal;
    private double subMoney;
    private String startDate;
    private String endDate;

    public String getFilterType() { return filterType; }
    public String getFilterValue() { return filterValue; }
    public double getReachVal() { return reachVal; }
    public double getSubMoney() { return subMoney; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
}
