/*
 * Callbacks PayPresenter drives on the pay screen: loading shown and hidden, the balance, the
 * settlement lists, the signal that goods are ready to price, the refreshed promotions, and the
 * order's success or failure.
 */
package com.bradavia.rnsp.ui.pay;

import com.bradavia.rnsp.bean.BFSheet;
import com.bradavia.rnsp.bean.Coupon;
import com.bradavia.rnsp.bean.Exchange;
import com.bradavia.rnsp.bean.Goods;

import java.util.List;

public interface IPayView {
    void showLoding(String message);

    void hideLoging();

    //储值余额
    void setBalance(double balance);

    void initCoupon(List<Coupon> coupons);

    void initExchange(List<Exchange> exchanges);

    void initBFSheets(List<BFSheet> bfSheets);

    void setGoodses(List<Goods> goodses);

    void setBuyGifts(List<Goods> buyGifts);

    //结算商品已到,开始计算
    void initGoods();

    //买赠和满赠已按当前商品重新获取
    void onRefreshPromotion();

    void toOrderOK(String sheetNo);

    void orderFail(String errowMsg);
}
