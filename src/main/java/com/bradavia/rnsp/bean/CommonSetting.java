/*
 * Holds the branch's settings, which Constant keeps for the session and replaces through
 * setCommonSetting; every field is read-only here. Every switch and option is a string, so its
 * meaning rests on the text that fills it, and the two rates are the only numbers. Constant starts
 * with an empty instance, so until real settings are set every string getter returns null and both
 * rates return 0.
 */
package com.bradavia.rnsp.bean;

public class CommonSetting {
    private String picUrl;
    private String autoUpdate;
    private String isShowStock;
    private String productionDateFlag;
    private String branchSaleFlag;
    private String isInvoice;
    private String defaultPayWay;
    private String czPay;
    private String wxPay;
    private String zfbPay;
    private String fastPay;
    private String codPay;
    private String codPayMjFlag;
    private String codPayMzFlag;
    private String autoCoupons;
    private String wxPayRateOpen;
    private double wxPayRate;
    private String zfbPayRateOpen;
    private double zfbPayRate;

    public String getPicUrl() { return picUrl; }
    public String getAutoUpdate() { return autoUpdate; }
    public String getIsShowStock() { return isShowStock; }
    public String getProductionDateFlag() { return productionDateFlag; }
    public String getBranchSaleFlag() { return branchSaleFlag; }
    public String getIsInvoice() { return isInvoice; }
    public String getDefaultPayWay() { return defaultPayWay; }
    public String getCzPay() { return czPay; }
    public String getWxPay() { return wxPay; }
    public String getZfbPay() { return zfbPay; }
    public String getFastPay() { return fastPay; }
    public String getCodPay() { return codPay; }
    public String getCodPayMjFlag() { return codPayMjFlag; }
    public String getCodPayMzFlag() { return codPayMzFlag; }
    public String getAutoCoupons() { return autoCoupons; }
    public String getWxPayRateOpen() { return wxPayRateOpen; }
    public double getWxPayRate() { return wxPayRate; }
    public String getZfbPayRateOpen() { return zfbPayRateOpen; }
    public double getZfbPayRate() { return zfbPayRate; }
}
