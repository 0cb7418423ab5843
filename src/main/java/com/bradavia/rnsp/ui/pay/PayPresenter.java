/*
 * Fetches settlement data for the chosen goods, keeps the server's coupons, full-reduction rules
 * and exchanges, and hands those plus the goods, sheets and gifts to the view. matchMJ,
 * matchCoupon and getOrderMeetingData read the kept lists, so they answer from the last successful
 * settlement answer, or from empty lists before one. The other helpers price the goods, split
 * exchanged quantities into their own lines and build the JSON fields of the order that saveOrder
 * posts. deleteCartGoods then drops the ordered lines from the local carts and from the server.
 */
package com.bradavia.rnsp.ui.pay;

import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.BFSheet;
import com.bradavia.rnsp.bean.Coupon;
import com.bradavia.rnsp.bean.Exchange;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJ;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.Tools;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.text.MathUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPresenter extends BasePresenter<IPayView> {
    /**
     * Gson element types for goods and sheet lists, built once and shared by the parses of those
     * keys; the other lists build their type per answer.
     */
    private static final Type GOODSES = new TypeToken<List<Goods>>() {}.getType(), SHEETS = new TypeToken<List<BFSheet>>() {}.getType();

    /**
     * Passed to every request here except the cart delete, which posts without it.
     */
    private RxAppCompatActivity activity;
    //结算时服务器给的优惠券,满减,订货会兑换
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Each successful settlement answer replaces all three lists, and a failed one leaves the
     * earlier lists in place.
     */
    private List<MJ> mjs = new ArrayList<>();
    private List<Exchange> exchanges = new ArrayList<>();

    public PayPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Round-trips the answer's data through Gson into a tree; getAsJsonObject throws if that data
     * is null or not a JSON object.
     */
    private static JsonObject data(BaseBean baseBean) {
        return Tools.getGson().toJsonTree(baseBean.getData()).getAsJsonObject();
    }

    // A key the answer lacks gives an empty list.
    private static <T> List<T> list(JsonObject data, String key, Type type) {
        // A key that is present but set to JSON null gives null, not an empty list.
        return data.has(key) ? Tools.getGson().<List<T>>fromJson(data.get(key), type) : new ArrayList<T>();
    }

    /**
     * Fetches the stored balance and passes availableAmt to setBalance; no loading is shown, and
     * onFail and onException keep DefaultObserver's handling.
     */
    public void getAccBranchInfoAmt() {
        OpickLoader.onPost(activity, RequestsURL.getAccBranchInfoAmt(), RequestsURL.getBaseMap(), new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.setBalance(data(baseBean).get("availableAmt").getAsDouble());
            }
        });
    }

    /**
     * Same parameters and handling as getSettlementPageInfo; only the address differs.
     */
    public void getAllPromotion(String items, String itemNos, String stockType) {
        getSettlement(RequestsURL.getSettlementInfo(), items, itemNos, stockType);
    }

    public void getSettlementPageInfo(String items, String itemNos, String stockType) {
        getSettlement(RequestsURL.getSettlementPageInfo(), items, itemNos, stockType);
    }

    // Whatever the answer, initGoods runs: without goods it offers the way back to the cart.
    private void getSettlement(String url, String items, String itemNos, String stockType) {
        mView.showLoding("正在获取结算信息...");
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("items", items);
        map.put("itemNos", itemNos);
        map.put("stockType", stockType);
        OpickLoader.onPost(activity, url, map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                JsonObject data = data(baseBean);
                // The kept lists are set before any view call, so a view that prices during
                // initCoupon or initGoods already matches against this answer.
                coupons = list(data, "coupons", new TypeToken<List<Coupon>>() {}.getType());
                mjs = list(data, "mjs", new TypeToken<List<MJ>>() {}.getType());
                exchanges = list(data, "exchanges", new TypeToken<List<Exchange>>() {}.getType());
                mView.initCoupon(coupons);
                mView.initExchange(exchanges);
                // Sheets and goods go straight to the view and are not kept here.
                mView.initBFSheets(PayPresenter.<BFSheet>list(data, "bfSheets", SHEETS));
                mView.setGoodses(PayPresenter.<Goods>list(data, "goodsList", GOODSES));
                mView.hideLoging();
                mView.initGoods();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                // On failure no lists reach the view and the kept lists stay unchanged.
                mView.hideLoging();
                mView.initGoods();
            }

            @Override
            public void onException(int error, String errorMeg) {
                mView.hideLoging();
                mView.initGoods();
            }
        });
    }

    //按当前商品(扣除换购数量)获取买赠和满赠
    public void getSettlementPromotion(List<Goods> goodses) {
        mView.showLoding("正在计算促销...");
        Map<String, String> map = RequestsURL.getBaseMap();
        // The whole goods list goes as Gson JSON under items, not as a comma list of codes.
        map.put("items", Tools.getGson().toJson(goodses));
        OpickLoader.onPost(activity, RequestsURL.getSettlementPromotion(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // Only a successful answer reaches onRefreshPromotion; its gifts and sheets are
                // handed on, not kept.
                mView.setBuyGifts(PayPresenter.<Goods>list(data(baseBean), "buyGifts", GOODSES));
                mView.initBFSheets(PayPresenter.<BFSheet>list(data(baseBean), "bfSheets", SHEETS));
                mView.hideLoging();
                mView.onRefreshPromotion();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                // Loading is hidden before DefaultObserver's own failure handling runs, and
                // onRefreshPromotion is not called.
                mView.hideLoging();
                super.onFail(baseBean);
            }

            @Override
            public void onException(int error, String errorMeg) {
                mView.hideLoging();
                super.onException(error, errorMeg);
            }
        });
    }

    //金额达到的满减中减得最多的
    public MJ matchMJ(double payMoney) {
        MJ match = null;
        for (MJ mj : mjs) {
            // A rule counts once reachVal is at most payMoney, and strict > keeps the first of
            // equal bonuses. Example: rules 100→10 and 200→25 give the 100 rule at payMoney 150
            // and the 200 rule at 200; below 100, or with no rules, the result is null.
            if (mj.getReachVal() <= payMoney && (match == null || mj.getBonousAmt() > match.getBonousAmt())) {
                match = mj;
            }
        }
        return match;
    }

    //金额达到的优惠券中优惠最多的
    public Coupon matchCoupon(double payMoney) {
        Coupon match = null;
        for (Coupon coupon : coupons) {
            // Picked the same way as matchMJ: coupons with limit 0 worth 5 and limit 300 worth 30
            // give the 5 coupon at 299.99 and the 30 coupon at 300.
            if (coupon.getLimitAmt() <= payMoney && (match == null || coupon.getSubAmt() > match.getSubAmt())) {
                match = coupon;
            }
        }
        return match;
    }

    //满减加优惠券;货到付款不能用券时不算券
    public double getDiscountsMoney(Coupon coupon, MJ mj, int payWay) {
        double money = mj != null ? mj.getBonousAmt() : 0;
        // With payWay 5 the coupon counts only when autoCoupons is exactly "1"; with any other
        // payWay it counts whenever given. Example: bonus 10 and coupon 5 give 15.00, or 10.00 at
        // payWay 5 with autoCoupons "0".
        if (coupon != null && (payWay != 5 || "1".equals(Constant.getCommonSetting().getAutoCoupons()))) {
            money += coupon.getSubAmt();
        }
        // Rounds half up to cents, which also clears double sums such as 0.1 + 0.2.
        return MathUtil.getDouble2(money);
    }

    //商品金额,换购的数量不付钱
    public double getPayMoney(List<Goods> goodses) {
        double money = 0;
        for (Goods goods : goodses) {
            // Only the unexchanged quantity is charged, floored at 0: price 12.5 with realQty 4
            // and exchangeCount 1 adds 37.5, and with exchangeCount 6 adds 0.
            money += goods.getPrice() * Math.max(0, goods.getRealQty() - goods.getExchangeCount());
        }
        return MathUtil.getDouble2(money);
    }

    //换购的数量各成一行兑换商品(giftFlag 4)
    public List<Goods> getExchangeGoodses(List<Goods> goodses) {
        List<Goods> exchangeGoodses = new ArrayList<>();
        for (Goods goods : goodses) {
            if (goods.getExchangeCount() > 0) {
                // The Gson round trip makes a separate Goods, so changing its quantity and flag
                // leaves the original line as it was; fields Gson does not serialize are not
                // copied.
                Goods exchange = Tools.getGson().fromJson(Tools.getGson().toJson(goods), Goods.class);
                // Example: realQty 5 with exchangeCount 2 yields a line of 2 with exchangeCount 0,
                // while the original keeps 5 and 2.
                exchange.setRealQty(goods.getExchangeCount());
                exchange.setExchangeCount(0);
                exchange.setGiftFlag(4);
                exchangeGoodses.add(exchange);
            }
        }
        return exchangeGoodses;
    }

    //换购信息:订货会单号,商品,数量
    public String getOrderMeetingData(List<Goods> exchangeGoods) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Goods goods : exchangeGoods) {
            // Matches against the exchanges kept from the last settlement answer; every exchange
            // with the same itemNo adds its own line carrying the goods' full quantity.
            for (Exchange exchange : exchanges) {
                if (exchange.getItemNo().equals(goods.getItemNo())) {
                    Map<String, Object> line = new HashMap<>();
                    line.put("sheetNo", exchange.getSheetNo());
                    line.put("itemNo", goods.getItemNo());
                    line.put("qty", goods.getRealQty());
                    data.add(line);
                }
            }
        }
        return Tools.getGson().toJson(data);
    }

    //商品编码,逗号分隔
    @SafeVarargs
    public final String getItems(List<Goods>... lists) {
        StringBuilder sb = new StringBuilder();
        for (List<Goods> goodses : lists) {
            // Null lists are skipped and a comma goes before every code but the first: [A, B] and
            // [C] give "A,B,C".
            for (int i = 0; goodses != null && i < goodses.size(); i++) {
                sb.append(sb.length() > 0 ? "," : "").append(goodses.get(i).getItemNo());
            }
        }
        return sb.toString();
    }

    //订单商品:购买的数量(扣除换购)和赠品
    public String getData(String stockType, List<Goods> goodses, List<Goods> buyGifts, List<Goods> selectFullGifts) {
        // goodses must not be null; null or empty gift lists add nothing.
        List<Goods> all = new ArrayList<>(goodses);
        all.addAll(ArrayUtil.isEmpty(buyGifts) ? new ArrayList<Goods>() : buyGifts);
        all.addAll(ArrayUtil.isEmpty(selectFullGifts) ? new ArrayList<Goods>() : selectFullGifts);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Goods goods : all) {
            // Only the unexchanged part is ordered: realQty 5 with exchangeCount 2 sends 3, and a
            // line fully exchanged or with quantity 0 is left out.
            if (goods.getRealQty() > goods.getExchangeCount()) {
                Map<String, Object> line = new HashMap<>();
                line.put("itemNo", goods.getItemNo());
                line.put("realQty", goods.getRealQty() - goods.getExchangeCount());
                line.put("price", goods.getPrice());
                line.put("giftFlag", goods.getGiftFlag());
                line.put("promotionSheetNo", goods.getPromotionSheetNo());
                line.put("parentItemNo", goods.getParentItemNo());
                line.put("stockType", stockType);
                data.add(line);
            }
        }
        return Tools.getGson().toJson(data);
    }

    /**
     * Posts the caller's complete order map; every outcome hides loading, though this method does
     * not show it.
     */
    public void saveOrder(Map<String, String> map) {
        OpickLoader.onPost(activity, RequestsURL.saveOrder(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                mView.hideLoging();
                mView.toOrderOK(data(baseBean).get("sheetNo").getAsString());
            }

            @Override
            public void onFail(BaseBean baseBean) {
                mView.hideLoging();
                mView.orderFail(baseBean.getMsg());
            }

            @Override
            public void onException(int error, String errorMeg) {
                mView.hideLoging();
                mView.orderFail(errorMeg);
            }
        });
    }

    //下了单的商品移出购物车,本地和服务器
    public void deleteCartGoods(List<Goods> goodses) {
        // removeAll drops from each local cart every element equal to one in goodses, before the
        // server is asked and whatever it answers.
        for (List<Goods> cart : Constant.getCartGoodsesMap().values()) {
            cart.removeAll(goodses);
        }
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("itemNos", getItems(goodses));
        // Posted without the activity and with an empty success handler, so the answer changes
        // nothing here.
        OpickLoader.onPost(RequestsURL.deleteShoppingCart(), map, new DefaultObserver() {
            @Override
            public void onSuccess(BaseBean baseBean) {
            }
        });
    }
}
