/*
 * Carries one goods record through lists, cart and promotions. It is Serializable, so it can
 * travel in a Bundle or Intent, and the MJGoods in its list are Serializable too. Setters exist
 * only for fields the app recomputes, such as prices, promotion data, dates, realQty, submitState
 * and the gift and exchange fields; the rest are read-only. Equality rests on item number and
 * source number, while the hash uses the item number alone, so equal objects always land in one
 * hash bucket.
 */
package com.bradavia.rnsp.bean;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {
    private String itemNo;
    private String itemName;
    private String itemSize;
    private String itemSubno;
    private String itemClsno;
    private String itemBrandno;
    private String itemBrandname;
    private String picUrl;
    private double price;
    private double salePrice;
    /**
     * Dialog_Goods shows this instead of price whenever promotionType is non-empty, so the two
     * fields need to be set together.
     */
    private double promotionPrice;
    private String promotionType;
    private String promotionSheetNo;
    private String startDate;
    private String endDate;
    private int limitedQty;
    private int maxSupplyQty;
    private int minSupplyQty;
    private int supplySpec;
    private int stockQty;
    /**
     * The line's count; CountUtil counts a line only when this is above 0, and UpdataCart sends it
     * as is, where 0 takes the line off the server's cart.
     */
    private int realQty;
    private String sourceNo;
    private String supcustNo;
    /**
     * 1 marks a line changed here and still unsent; UpdataCart sends every such line and sets it
     * back to 0 only after the server accepts.
     */
    private int submitState;
    private String serialNo;
    private int validPromotion;
    private int isBG;
    private String bgStartDate;
    private String bgEndDate;
    private int brandType;
    private double discount;
    private String zkText;
    /**
     * Serializing a Goods also writes this list, which works because MJGoods is Serializable.
     */
    private List<MJGoods> mjGoodsList;
    private int isBind;
    private String itemDetails;
    private String parentItemNo;
    private String parentItemQty;
    private String fillState;
    private String specType;
    private String stockType;
    private String enReturnGoods;
    private String attachInfo;
    private String validDay;
    private String productionDate;
    private String newProductionDate;
    private int giftFlag;
    private int exchangeCount;

    public String getItemNo() { return itemNo; }
    public String getItemName() { return itemName; }
    public String getItemSize() { return itemSize; }
    public String getItemSubno() { return itemSubno; }
    public String getItemClsno() { return itemClsno; }
    public void setItemClsno(String itemClsno) { this.itemClsno = itemClsno; }
    public String getItemBrandno() { return itemBrandno; }
    public void setItemBrandno(String itemBrandno) { this.itemBrandno = itemBrandno; }
    public String getItemBrandname() { return itemBrandname; }
    public String getPicUrl() { return picUrl; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getSalePrice() { return salePrice; }
    public void setSalePrice(double salePrice) { this.salePrice = salePrice; }
    public double getPromotionPrice() { return promotionPrice; }
    public void setPromotionPrice(double promotionPrice) { this.promotionPrice = promotionPrice; }
    public String getPromotionType() { return promotionType; }
    public void setPromotionType(String promotionType) { this.promotionType = promotionType; }
    public String getPromotionSheetNo() { return promotionSheetNo; }
    public void setPromotionSheetNo(String promotionSheetNo) { this.promotionSheetNo = promotionSheetNo; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public int getLimitedQty() { return limitedQty; }
    public void setLimitedQty(int limitedQty) { this.limitedQty = limitedQty; }
    public int getMaxSupplyQty() { return maxSupplyQty; }
    public int getMinSupplyQty() { return minSupplyQty; }
    public int getSupplySpec() { return supplySpec; }
    public int getStockQty() { return stockQty; }
    public int getRealQty() { return realQty; }
    public void setRealQty(int realQty) { this.realQty = realQty; }
    public String getSourceNo() { return sourceNo; }
    public String getSupcustNo() { return supcustNo; }
    public int getSubmitState() { return submitState; }
    public void setSubmitState(int submitState) { this.submitState = submitState; }
    public String getSerialNo() { return serialNo; }
    public int getValidPromotion() { return validPromotion; }
    public void setValidPromotion(int validPromotion) { this.validPromotion = validPromotion; }
    public int getIsBG() { return isBG; }
    public void setIsBG(int isBG) { this.isBG = isBG; }
    public void setBgStartDate(String bgStartDate) { this.bgStartDate = bgStartDate; }
    public String getBgEndDate() { return bgEndDate; }
    public void setBgEndDate(String bgEndDate) { this.bgEndDate = bgEndDate; }
    public int getBrandType() { return brandType; }
    public void setBrandType(int brandType) { this.brandType = brandType; }
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public String getZkText() { return zkText; }
    public void setZkText(String zkText) { this.zkText = zkText; }
    public List<MJGoods> getMjGoodsList() { return mjGoodsList; }
    public void setMjGoodsList(List<MJGoods> mjGoodsList) { this.mjGoodsList = mjGoodsList; }
    public int getIsBind() { return isBind; }
    public void setIsBind(int isBind) { this.isBind = isBind; }
    public String getItemDetails() { return itemDetails; }
    public void setItemDetails(String itemDetails) { this.itemDetails = itemDetails; }
    public String getParentItemNo() { return parentItemNo; }
    public String getParentItemQty() { return parentItemQty; }
    public void setParentItemQty(String parentItemQty) { this.parentItemQty = parentItemQty; }
    public String getFillState() { return fillState; }
    public String getSpecType() { return specType; }
    public String getStockType() { return stockType; }
    public String getEnReturnGoods() { return enReturnGoods; }
    public String getAttachInfo() { return attachInfo; }
    public String getValidDay() { return validDay; }
    public String getProductionDate() { return productionDate; }
    public String getNewProductionDate() { return newProductionDate; }
    public int getGiftFlag() { return giftFlag; }
    public void setGiftFlag(int giftFlag) { this.giftFlag = giftFlag; }
    public int getExchangeCount() { return exchangeCount; }
    public void setExchangeCount(int exchangeCount) { this.exchangeCount = exchangeCount; }

    @Override
    public boolean equals(Object o) {
        // Cart lines and list goods are the same goods when item number and source number agree.
        if (!(o instanceof Goods)) return false;
        // Any non-Goods argument, null included, has already returned false above.
        Goods g = (Goods) o;
        // String.valueOf turns a null itemNo into "null", so two goods with null item numbers are
        // equal; a null sourceNo counts as "", so itemNo "A1" with sourceNo null equals itemNo
        // "A1" with sourceNo "".
        return String.valueOf(itemNo).equals(String.valueOf(g.itemNo))
                && (sourceNo == null ? "" : sourceNo).equals(g.sourceNo == null ? "" : g.sourceNo);
    }

    /**
     * Uses itemNo alone, through the same String.valueOf, so goods that equals calls equal share a
     * hash; goods that differ only in sourceNo share a hash but stay distinct.
     */
    @Override
    public int hashCode() { return String.valueOf(itemNo).hashCode(); }
}
