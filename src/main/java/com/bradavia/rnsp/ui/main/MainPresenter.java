/*
 * Presenter for the main screen. Each public method posts one request with the activity and writes
 * the answer either into shared static stores (Constant's collected item numbers and cart map,
 * Promotion's lists and maps) or into the IMainView. LogObserver logs failures, and overrides also
 * reset the loading dialog or the notice flag on all three outcomes. Unread-count answers carry a
 * send-order number, so a late answer can't replace a newer count. putCart is static so
 * Act_OrderDetail can refill the cart from its own request.
 */
package com.bradavia.rnsp.ui.main;

import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.base.BasePresenter;
import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.FSGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.bean.Notice;
import com.bradavia.rnsp.bean.SDGoods;
import com.bradavia.rnsp.bean.ZK;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.MatchGoods;
import com.bradavia.rnsp.constant.Promotion;
import com.bradavia.rnsp.request.DefaultObserver;
import com.bradavia.rnsp.request.OpickLoader;
import com.bradavia.rnsp.request.RequestsURL;
import com.bradavia.rnsp.utils.system.LogUtils;
import com.bradavia.rnsp.utils.system.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter extends BasePresenter<IMainView> {
    /**
     * Passed to OpickLoader with every request this presenter sends.
     */
    private RxAppCompatActivity activity;
    /**
     * Set while a notice request is out, so the minute poll doesn't send another.
     */
    public boolean isRequestIndexNotice = false;
    /**
     * How many count requests were sent, and which of them gave the count shown: an answer to an earlier one is stale.
     */
    private int countsAsked, countShown;

    public MainPresenter(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Serialises the answer's data and parses it again as the given type, so the untyped data
     * field becomes typed objects.
     */
    private static <T> T fromData(BaseBean baseBean, Type type) {
        return Tools.getGson().fromJson(Tools.getGson().toJson(baseBean.getData()), type);
    }

    /**
     * A observer that only logs what went wrong.
     */
    private abstract static class LogObserver extends DefaultObserver {
        /**
         * Label put in front of each logged failure, with 出错 for a server failure and 失败 for an
         * exception.
         */
        private final String what;

        LogObserver(String what) {
            this.what = what;
        }

        @Override
        public void onFail(BaseBean baseBean) {
            LogUtils.i(what + "出错: " + baseBean.getMsg());
        }

        @Override
        public void onException(int error, String errorMeg) {
            LogUtils.i(what + "失败: " + errorMeg);
        }
    }

    //收藏的商品编号
    public void searchCollectByBranch() {
        OpickLoader.onPost(activity, RequestsURL.searchCollectByBranch(), RequestsURL.getBaseMap(), new LogObserver("获取收藏") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // The list is parsed before the shared list is cleared, so an answer that fails to
                // parse leaves the old item numbers in place.
                List<String> itemNos = fromData(baseBean, new TypeToken<List<String>>() {}.getType());
                Constant.getCollectItemNo().clear();
                Constant.getCollectItemNo().addAll(itemNos);
            }
        });
    }

    /**
     * Reads the server's cart into the cart map, by source number.
     */
    public void getShoppingCartInfo(final boolean isShowLoading) {
        if (isShowLoading) {
            // hideLoging runs on every outcome below, whether or not the dialog was shown.
            mView.showLoding();
        }
        OpickLoader.onPost(activity, RequestsURL.getShoppingCartInfo(), RequestsURL.getBaseMap(), new LogObserver("获取购物车") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                putCart(baseBean);
                mView.setCartCount();
                mView.hideLoging();
            }

            @Override
            public void onFail(BaseBean baseBean) {
                // Calling super keeps the log line; only the dialog handling is added.
                super.onFail(baseBean);
                mView.hideLoging();
            }

            @Override
            public void onException(int error, String errorMeg) {
                super.onException(error, errorMeg);
                mView.hideLoging();
            }
        });
    }

    /**
     * The server's cart, as getShoppingCartInfo answers it, becomes the cart map.
     */
    public static void putCart(BaseBean baseBean) {
        List<Goods> goodses = fromData(baseBean, new TypeToken<List<Goods>>() {}.getType());
        // The cart map is cleared and then refilled through MatchGoods.setBuyGoodses by source
        // number, so goods no longer in the server's cart drop out. Every goods item gets
        // submitState 0.
        Constant.getCartGoodsesMap().clear();
        for (Goods goods : goodses) {
            MatchGoods.setBuyGoodses(goods.getSourceNo(), goods);
            goods.setSubmitState(0);
        }
    }

    public void getVersion(final int type) {
        OpickLoader.onPost(activity, RequestsURL.getVersion(), RequestsURL.getBaseMap(), new LogObserver("获取版本") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                Map<String, String> version = fromData(baseBean, new TypeToken<Map<String, String>>() {}.getType());
                // type is passed back untouched, so the view can tell which caller asked for the
                // version.
                mView.setVersion(version.get("version"), version.get("content"), version.get("url"), type);
            }
        });
    }

    /**
     * The server records one sign-in a day; only a new one answers with its message.
     */
    public void searchSignIn() {
        OpickLoader.onPost(activity, RequestsURL.searchSignIn(), RequestsURL.getBaseMap(), new LogObserver("签到") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                if (baseBean.getData() != null) {
                    mView.showSignMessage(baseBean.getData().toString());
                }
            }
        });
    }

    /**
     * The home notice not read yet, and the real-time notices not sent yet.
     */
    public void findIndexNotice() {
        isRequestIndexNotice = true;
        OpickLoader.onPost(activity, RequestsURL.findIndexNotice(), RequestsURL.getBaseMap(), new LogObserver("获取通知") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                // The flag is cleared first, so a parse error further down still lets the minute
                // poll ask again.
                isRequestIndexNotice = false;
                JsonObject data = fromData(baseBean, JsonObject.class);
                mView.showNotice(Tools.getGson().fromJson(data.get("notice"), Notice.class));
                List<Notice> msgList = Tools.getGson().fromJson(data.get("msgList"), new TypeToken<List<Notice>>() {}.getType());
                // showNotice gets whatever notice the answer holds, even null. The notification is
                // raised only for a non-empty msgList.
                if (!msgList.isEmpty()) {
                    mView.showNotificationNotice(msgList);
                }
            }

            @Override
            public void onFail(BaseBean baseBean) {
                super.onFail(baseBean);
                isRequestIndexNotice = false;
            }

            @Override
            public void onException(int error, String errorMeg) {
                super.onException(error, errorMeg);
                isRequestIndexNotice = false;
            }
        });
    }

    //未读消息数
    public void getCount() {
        // Each call builds a new CountObserver, which takes the next send-order number when it is
        // made.
        OpickLoader.onPost(activity, RequestsURL.getCount(), RequestsURL.getBaseMap(), new CountObserver("获取消息数"));
    }

    /**
     * Shows the unread count in its answer, unless a count asked later is already shown.
     */
    private class CountObserver extends LogObserver {
        /**
         * The field initialiser runs when the observer is built, just before the post, so numbers
         * follow send order. For example, counts 1 and 2 are sent and 2 answers first, making
         * countShown 2. When 1 answers, 1 > 2 is false and it is dropped.
         */
        private final int asked = ++countsAsked;

        CountObserver(String what) {
            super(what);
        }

        @Override
        public void onSuccess(BaseBean baseBean) {
            // Failed requests never raise countShown, so if a later request fails, an earlier
            // one's answer can still be shown.
            if (asked > countShown) {
                countShown = asked;
                mView.setMsgCount(((Number) baseBean.getData()).intValue());
            }
        }
    }

    /**
     * Fills Promotion with the promotions the server runs, then has the unified list match them.
     */
    public void getAllPromotion() {
        OpickLoader.onPost(activity, RequestsURL.getAllPromotion(), RequestsURL.getBaseMap(), new LogObserver("获取促销") {
            @Override
            public void onSuccess(BaseBean baseBean) {
                JsonObject data = fromData(baseBean, JsonObject.class);
                // Discounts, full-reduction goods and the bd goods list are stored as parsed, in
                // the answer's order.
                Promotion.setZks(Tools.getGson().<List<ZK>>fromJson(data.get("zk"), new TypeToken<List<ZK>>() {}.getType()));
                Promotion.setMjMap(Tools.getGson().<ArrayList<MJGoods>>fromJson(data.get("mj"), new TypeToken<ArrayList<MJGoods>>() {}.getType()));
                Promotion.setBDGoodses(Tools.getGson().<List<Goods>>fromJson(data.get("bd"), new TypeToken<List<Goods>>() {}.getType()));
                // Specials and the fs goods are keyed by itemNo. If an itemNo appears twice, the
                // entry read last wins.
                Map<String, SDGoods> sdMap = new HashMap<>();
                for (JsonElement sd : data.getAsJsonArray("sd")) {
                    sdMap.put(sd.getAsJsonObject().get("itemNo").getAsString(), Tools.getGson().fromJson(sd, SDGoods.class));
                }
                Promotion.setSDMap(sdMap);
                Map<String, FSGoods> fsMap = new HashMap<>();
                for (JsonElement fs : data.getAsJsonArray("fs")) {
                    fsMap.put(fs.getAsJsonObject().get("itemNo").getAsString(), Tools.getGson().fromJson(fs, FSGoods.class));
                }
                Promotion.setFSMap(fsMap);
                // Gift entries are grouped by parent item, by brand and by class, each through
                // giftMap.
                Promotion.setMzMap(giftMap(data, "mz", "parentItemNo"));
                Promotion.setPpMap(giftMap(data, "pp", "itemBrandno"));
                Promotion.setClsMap(giftMap(data, "cls", "itemClsno"));
                // The unified list is refreshed only after every Promotion store is set.
                mView.refreshUnified();
            }
        });
    }

    /**
     * Groups an array's entries into lists keyed by one string member. For example, two entries
     * with parentItemNo "A" and one with "B" give "A" → 2 goods in array order and "B" → 1 goods.
     * Every entry must have that member.
     */
    private static Map<String, List<BGGoods>> giftMap(JsonObject data, String name, String key) {
        Map<String, List<BGGoods>> map = new HashMap<>();
        for (JsonElement bg : data.getAsJsonArray(name)) {
            String no = bg.getAsJsonObject().get(key).getAsString();
            if (!map.containsKey(no)) {
                map.put(no, new ArrayList<BGGoods>());
            }
            map.get(no).add(Tools.getGson().fromJson(bg, BGGoods.class));
        }
        return map;
    }

    /**
     * Marks a notice read (state "1"), so it isn't shown again.
     */
    public void updateNoticeState(String state, String noticeNo) {
        Map<String, String> map = RequestsURL.getBaseMap();
        map.put("state", state);
        map.put("noticeNo", noticeNo);
        // This answer goes through CountObserver too: its data is taken as the new unread count,
        // and it gets its own send-order number like getCount.
        OpickLoader.onPost(activity, RequestsURL.updateNoticeState(), map, new CountObserver("更新通知状态"));
    }
}
