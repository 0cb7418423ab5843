package com.bradavia.rnsp.ui.goodsdetail;

import com.bradavia.rnsp.bean.Goods;

import java.util.List;

/**
 * View callbacks for the goods detail screen; showLoading and hideLoading bracket the goods lookups.
 */
public interface IGoodsDetailView {

    void initData(Goods goods);

    void noFind();

    void showGoodsDialog(List<Goods> goodses, String goodsName);

    void collect(int collectState);

    void showSalesVolume(String salesVolume);

    void showLoading();

    void hideLoading();
}
