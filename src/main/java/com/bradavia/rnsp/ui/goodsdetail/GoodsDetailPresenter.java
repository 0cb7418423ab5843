package com.bradavia.rnsp.ui.goodsdetail;

import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.MatchGoods;
import com.bradavia.rnsp.constant.Promotion;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.DateUtils;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsDetailPresenter extends BasePresenter<IGoodsDetailView> {

    private RxAppCompatActivity activity;

    public GoodsDetailPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks the goods up by item number, with its promotions and cart count applied; none found
     * shows the not-found view.
     */
    public void itemSearch(String itemNo) {
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("itemNo", itemNo);
        OpickLoader.onPost(activity, RequestsURL.itemSearch(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.hideLoading();
                List<Goods> goodses = toGoodses(baseBean);
                if (ArrayUtil.isEmpty(goodses)) {
                    mView.noFind();
                    return;
                }
                mView.initData(goodses.get(0));
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("查询商品出错");
                mView.hideLoading();
                mView.noFind();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("查询商品失败");
                ToastUtils.showToast(errorMeg);
                mView.hideLoading();
                mView.noFind();
            }
        });
    }

    /**
     * The variants of a multi-spec goods, with their promotions and cart counts, for the choice
     * dialog.
     */
    public void itemSearch(String itemNo, final String itemName) {
        mView.showLoading();
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("itemNo", itemNo);
        map.put("itemName", itemName);
        OpickLoader.onPost(activity, RequestsURL.itemSearch(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.hideLoading();
                List<Goods> goodses = toGoodses(baseBean);
                if (ArrayUtil.isEmpty(goodses)) {
                    ToastUtils.showToast("没有找到该商品的规格");
                    return;
                }
                mView.showGoodsDialog(goodses, itemName);
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("查询商品规格出错");
                ToastUtils.showToast(baseBean.getMsg());
                mView.hideLoading();
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("查询商品规格失败");
                ToastUtils.showToast(errorMeg);
                mView.hideLoading();
            }
        });
    }

    /**
     * The answer's goods with their promotions and cart counts applied.
     */
    private List<Goods> toGoodses(BaseBean baseBean) {
        List<Goods> goodses = Tools.getGson().fromJson(Tools.getGson().toJson(baseBean.getData()), new TypeToken<List<Goods>>() {
        }.getType());
        if (!ArrayUtil.isEmpty(goodses)) {
            MatchGoods.setPromotion(goodses);
            MatchGoods.setBuyCount(goodses.get(0).getSourceNo(), goodses);
        }
        return goodses;
    }

    /**
     * A multi-spec goods counts what its variants hold in the cart: the cart lines of its source
     * with the same name, e.g. 2 of one size and 3 of another give 5.
     */
    public void setMoreSiseGoodsBuyCount(Goods goods) {
        int count = 0;
        List<Goods> buyGoodses = Constant.getCartGoodsesMap().get(goods.getSourceNo());
        if (!ArrayUtil.isEmpty(buyGoodses)) {
            for (Goods buyGoods : buyGoodses) {
                if (!goods.getItemNo().equals(buyGoods.getItemNo()) && goods.getItemName().equals(buyGoods.getItemName())) {
                    count += buyGoods.getRealQty();
                }
            }
        }
        goods.setRealQty(count);
    }

    /**
     * collectState 1 collects the goods, 0 takes it off the collection; the view then shows the
     * new state.
     */
    public void supplyCollect(final int collectState, String itemNo) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("itemNo", itemNo);
        map.put("collectState", collectState + "");
        OpickLoader.onPost(activity, RequestsURL.supplyCollect(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.collect(collectState);
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("收藏商品出错");
                ToastUtils.showToast(baseBean.getMsg());
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("收藏商品失败");
                ToastUtils.showToast(errorMeg);
            }
        });
    }

    /**
     * The branch's sales of the goods as the server's text; failures are only logged.
     */
    public void searchSalesVolume(String sourceNo, String itemNo) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("sourceNo", sourceNo);
        map.put("itemNo", itemNo);
        OpickLoader.onPost(activity, RequestsURL.searchSalesVolume(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // No figure comes as null, which StringUtil.isEmpty reads as empty.
                mView.showSalesVolume(String.valueOf(baseBean.getData()));
            }

            @Override
            public void onFail(BaseBean baseBean) {
                LogUtils.i("获取销量出错");
            }

            @Override
            public void onException(int error, String errorMeg) {
                LogUtils.i("获取销量失败");
            }
        });
    }

    /**
     * The full-reduction rules MatchGoods matched to the goods.
     */
    public List<MJGoods> getMjPromotionGoodses(Goods goods) {
        return goods.getMjGoodsList();
    }

    /** The goods' own buy-gift entries running now. */
    public List<BGGoods> getMzPromotionGoodses(Goods goods) {
        return running(Promotion.getMzMap().get(goods.getItemNo()));
    }

    /** The buy-gift entries of the goods' category running now. */
    public List<BGGoods> getClsPromotionGoodses(Goods goods) {
        return running(Promotion.getClsMap().get(goods.getItemClsno()));
    }

    /** The buy-gift entries of the goods' brand running now. */
    public List<BGGoods> getBrandPromotionGoodses(Goods goods) {
        return running(Promotion.getPpMap().get(goods.getItemBrandno()));
    }

    private List<BGGoods> running(List<BGGoods> bgGoodses) {
        List<BGGoods> list = new ArrayList<>();
        if (!ArrayUtil.isEmpty(bgGoodses)) {
            long time = System.currentTimeMillis();
            for (BGGoods bg : bgGoodses) {
                if (time >= DateUtils.getDateTimestamp(bg.getStartDate()) && time <= DateUtils.getDateTimestamp(bg.getEndDate())) {
                    list.add(bg);
                }
            }
        }
        return list;
    }
}
