/*
 * Drives Act_GoodsDetail against the Stub server after a real sign-in. unified() signs in and
 * waits until the unified tab shows goods with promotions loaded; tap() clicks a row there and
 * builds the detail screen from the intent that click started, while open() starts the screen
 * directly from a bundle. The helpers read views back as strings, joining several fields with
 * spaces or list rows with '|', so each assertion compares one string. Counts and prices come from
 * the stub's data, and cart quantities are read from the D01 cart in Constant.
 */
package com.bradavia.rnsp.ui.goodsdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavia.rnsp.R;
import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.constant.MatchGoods;
import com.bradavia.rnsp.constant.Promotion;
import com.bradavia.rnsp.ui.fragment.cart.CartFragment;
import com.bradavia.rnsp.ui.fragment.unified.UnifiedFragment;
import com.bradavia.rnsp.ui.main.MainAct;
import com.bradavia.rnsp.ui.main.MainActTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {
    private MainAct main;

    /** Signs in and opens the unified tab, which loads promotions, cart and collection. */
    private void unified() throws Exception {
        Stub.start();
        // Clears any special-price map left by an earlier test, so the wait below passes only
        // after this sign-in has reloaded promotions.
        Promotion.setSDMap(null);
        main = MainActTest.signInAndStart("123456");
        main.findViewById(R.id.ll_unified).performClick();
        // Waiting on both conditions means promotions are matched and rows are bound before any
        // tap.
        Stub.idle(() -> !Promotion.getSDMap().isEmpty() && list().getChildCount() > 0);
    }

    /**
     * Returns the unified tab's RecyclerView, or null when no UnifiedFragment is attached.
     */
    private RecyclerView list() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UnifiedFragment) {
                return f.getView().findViewById(R.id.rv_list);
            }
        }
        return null;
    }

    /** Taps the named goods in the list and starts the screen the tap asks for. */
    private ActivityController<Act_GoodsDetail> tap(String name) {
        // Every row whose name matches is clicked, and the list is looked up again each time
        // rather than cached.
        for (int i = 0; i < list().getChildCount(); i++) {
            if (name.equals(text(list().getChildAt(i), R.id.tv_name))) {
                list().getChildAt(i).performClick();
            }
        }
        // getNextStartedActivity takes the intent off the queue, so the screen built here is the
        // one this click started.
        return Robolectric.buildActivity(Act_GoodsDetail.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * The value goes under the given key inside a nested extra named "bundle"; the wait ends once
     * a name is shown or the not-found panel appears.
     */
    private Act_GoodsDetail open(String key, Object value) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, (java.io.Serializable) value);
        Act_GoodsDetail a = Robolectric.buildActivity(Act_GoodsDetail.class, new Intent().putExtra("bundle", bundle)).setup().get();
        Stub.idle(() -> text(a, R.id.tv_name).length() > 0 || shown(a, R.id.ll_noFind));
        return a;
    }

    private static String text(Object in, int id) {
        // Accepts a View or an Act_GoodsDetail; any other type fails the cast.
        View v = in instanceof View ? ((View) in).findViewById(id) : ((Act_GoodsDetail) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String texts(Object in, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between fields, so two fields read as "饼干 0" with no leading
            // space.
            sb.append(sb.length() > 0 ? " " : "").append(text(in, id));
        }
        return sb.toString();
    }

    private static boolean shown(Act_GoodsDetail a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String lines(Act_GoodsDetail a, int id) {
        StringBuilder sb = new StringBuilder();
        ViewGroup group = a.findViewById(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every row, the last included, is followed by '|', so expected strings end with one.
            sb.append(((TextView) group.getChildAt(i)).getText()).append('|');
        }
        return sb.toString();
    }

    private static int cartQty(String itemNo) {
        // Returns -1 when the item is not in the D01 cart; the D01 cart list must already exist.
        for (Goods g : Constant.getCartGoodsesMap().get("D01")) {
            if (g.getItemNo().equals(itemNo)) {
                return g.getRealQty();
            }
        }
        return -1;
    }

    @Test
    public void opensFromTheListByNumberOrNotFound() throws Exception {
        unified();
        Act_GoodsDetail a = tap("矿泉水").get();
        // The count of 2 comes from the cart, and at 10.0 each the total shows 20.0; this goods
        // starts out collected.
        assertEquals("矿泉水 货号:G001 清泉 100 2 20.0 已收藏 生产日期：2026-11-01", texts(a, R.id.tv_name, R.id.tv_itemNo,
                R.id.tv_brandName, R.id.tv_stockQty, R.id.tv_count, R.id.tv_countPrice, R.id.tv_collectGoods, R.id.tv_PD));

        Act_GoodsDetail byNo = open("itemNo", "G005");
        assertEquals("饼干 0", texts(byNo, R.id.tv_name, R.id.tv_count));
        // G005 opened by item number has nothing in the cart and shows its replenishing label.
        assertTrue(shown(byNo, R.id.tv_replenishing) && !shown(byNo, R.id.ll_changeGoodsNo) && !shown(byNo, R.id.ll_noFind));

        Act_GoodsDetail none = open("itemNo", "X9");
        // An unknown item number hides the content and the bottom bar behind the not-found panel.
        assertTrue(shown(none, R.id.ll_noFind) && !shown(none, R.id.sv_content) && !shown(none, R.id.layout_bottom));
        // A bundle holding only a goodsType also ends on the not-found panel.
        assertTrue(shown(open("goodsType", 0), R.id.ll_noFind));
    }

    @Test
    public void addMinusAndTypedCountReachCartAndServerOnStop() throws Exception {
        unified();
        ActivityController<Act_GoodsDetail> c = tap("矿泉水");
        Act_GoodsDetail a = c.get();
        a.findViewById(R.id.iv_add).performClick();
        // Each string joins count, total and cart quantity, so one assertion checks that screen
        // and cart agree: 3 at 10.0 is 30.0.
        assertEquals("3 30.0 3", texts(a, R.id.tv_count, R.id.tv_countPrice) + " " + cartQty("G001"));
        a.findViewById(R.id.iv_minus).performClick();
        assertEquals("2 20.0 2", texts(a, R.id.tv_count, R.id.tv_countPrice) + " " + cartQty("G001"));
        // Typing 7 sets the count; confirming an empty entry keeps 7, so both rounds expect the
        // same string.
        for (String typed : new String[]{"7", ""}) {
            a.findViewById(R.id.tv_count).performClick();
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_count)).setText(typed);
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Stub.idle(() -> true);
            assertEquals("7 70.0 7", texts(a, R.id.tv_count, R.id.tv_countPrice) + " " + cartQty("G001"));
        }
        // The server cart is expected to show 7 only after the screen stops, so the wait polls the
        // stub until it does.
        c.pause().stop();
        Stub.idle(() -> Stub.post("getShoppingCartInfo", Stub.auth()).getAsJsonArray("data").get(0).getAsJsonObject().get("realQty").getAsInt() == 7);
    }

    @Test
    public void multiSpecGoodsChoosesItsVariantsInDialogGoods() throws Exception {
        unified();
        Act_GoodsDetail a = tap("可乐").get();
        // Multi-spec goods shows its spec label and a count of zero until variants are chosen.
        assertEquals("多规格 0", texts(a, R.id.tv_promotion, R.id.tv_count));
        a.findViewById(R.id.iv_add).performClick();
        Stub.idle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_itemSize) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The variant rows share the grandparent of tv_itemSize, so that view leads to the
        // container of all rows.
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.tv_itemSize).getParent().getParent();
        // Row 0 is tapped twice and row 1 once, so they hold 2 and 1.
        for (int row : new int[]{0, 0, 1}) {
            rows.getChildAt(row).findViewById(R.id.iv_add).performClick();
        }
        assertEquals("330ml*24 2 2L*6 1", texts(rows.getChildAt(0), R.id.tv_itemSize, R.id.tv_count) + " "
                + texts(rows.getChildAt(1), R.id.tv_itemSize, R.id.tv_count));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stub.idle(() -> true);
        // The screen count is the sum of the variants, 2 + 1 = 3, and each variant sits in the
        // cart under its own item number.
        assertEquals("3 15.0 2 1", texts(a, R.id.tv_count, R.id.tv_countPrice) + " " + cartQty("G004-1") + " " + cartQty("G004-2"));
    }

    @Test
    public void pricesAndTextsOfSdFsBdAndZk() throws Exception {
        unified();
        Act_GoodsDetail sd = tap("方便面").get();
        // Special price 16.0 against 20.0 with 6 left today; the total of 48.0 is 3 × 16.0, the 3
        // being the count already in the cart.
        assertEquals("16.0 ¥20.0 特价限购 今日限购: 6 48.0 特价活动截止: 2099-12-31 购买享受特价优惠|", texts(sd, R.id.tv_price, R.id.tv_oldPrice,
                R.id.tv_promotion, R.id.tv_maxSupplyType, R.id.tv_maxSupplyQty, R.id.tv_countPrice, R.id.tv_specialPromtionDate)
                + " " + lines(sd, R.id.ll_promotionContent));
        assertEquals("25.0 ¥30.0 首单特价", texts(tap("牛奶").get(), R.id.tv_price, R.id.tv_oldPrice, R.id.tv_promotion));
        // Bind goods are opened by passing the object from getBDGoodsForCls, not an item number.
        Act_GoodsDetail bd = open("goods", MatchGoods.getBDGoodsForCls("C03").get(0));
        assertEquals("28.0 ¥36.0 组合促销", texts(bd, R.id.tv_price, R.id.tv_oldPrice, R.id.tv_promotion));

        // Adds a live 0.85 discount to the stub's promotion data, which takes effect only after
        // promotions reload.
        Stub.server.db.getAsJsonObject("promotion").getAsJsonArray("zk").add(new JsonParser().parse(
                "{sheetNo:'ZK1',discount:0.85,zkText:'8.5',startDate:'2020-01-01 00:00:00.000',endDate:'2099-12-31 23:59:59.000'}"));
        // Leaving and re-entering the unified tab reloads promotions, and the wait below ends once
        // the discount is present.
        main.findViewById(R.id.ll_home).performClick();
        Stub.idle(() -> true);
        main.findViewById(R.id.ll_unified).performClick();
        Stub.idle(() -> !Promotion.getZks().isEmpty());
        Act_GoodsDetail zk = open("itemNo", "G001");
        // 10.0 × 0.85 gives 8.5, while the total stays 20.0, that is 2 × 10.0.
        assertEquals("8.5 ¥10.0 8.5折优惠 20.0", texts(zk, R.id.tv_price, R.id.tv_oldPrice, R.id.tv_promotion, R.id.tv_countPrice));
    }

    @Test
    public void buyGiftAndFullReductionLines() throws Exception {
        unified();
        Act_GoodsDetail a = tap("洗衣粉").get();
        assertEquals("买赠活动 买赠活动截止: 2099-12-31", texts(a, R.id.tv_promotion, R.id.tv_bgPromotionDate));
        // Gift lines for the item itself, its class and its brand, each naming the gift.
        assertEquals("买 10 送 1  (赠品: 香皂)|同类别商品买 20 送 3  (赠品: 香皂)|同品牌商品买 30 送 5  (赠品: 香皂)|", lines(a, R.id.ll_promotionContent));
        assertEquals("类别满减：|满100.0减10.0\n|品牌满减：|满200.0减30.0\n|", lines(a, R.id.ll_MJpromotionContent));
        // While buy-gift lines are shown, the separate full-reduction heading and its divider stay
        // hidden.
        assertTrue(!shown(a, R.id.tvAct_MJpromotion) && !shown(a, R.id.line_promotion));
        assertEquals("类别买赠活动截止: 2099-12-31", text(open("itemNo", "G007"), R.id.tv_bgPromotionDate));
        Act_GoodsDetail mjOnly = tap("矿泉水").get();
        // Goods with full reduction only shows that heading and hides the buy-gift block.
        assertEquals("类别满减：|满100.0减10.0\n|", lines(mjOnly, R.id.ll_MJpromotionContent));
        assertTrue(shown(mjOnly, R.id.tvAct_MJpromotion) && !shown(mjOnly, R.id.ll_promotion));
    }

    @Test
    public void collectThenUncollect() throws Exception {
        unified();
        Act_GoodsDetail a = tap("方便面").get();
        JsonArray collects = Stub.server.user("shop01").getAsJsonArray("collects");
        // Each round names the label expected after the click: the first click adds G002 to the
        // collection and the second removes it, with the server list checked before and after and
        // Constant's collected items after.
        for (String state : new String[]{"已收藏", "收藏"}) {
            assertEquals(state.equals("收藏"), collects.toString().contains("G002"));
            a.findViewById(R.id.tv_collectGoods).performClick();
            Stub.idle(() -> text(a, R.id.tv_collectGoods).equals(state));
            assertEquals(state.equals("已收藏"), collects.toString().contains("G002"));
            assertEquals(state.equals("已收藏"), Constant.getCollectItemNo().contains("G002"));
        }
    }

    @Test
    public void salesVolumeRowFollowsShelfLifeAndSales() throws Exception {
        unified();
        Act_GoodsDetail both = tap("矿泉水").get();
        Stub.idle(() -> text(both, R.id.tv_goodsSales).equals("1280"));
        // Both the sales figure and the shelf life are shown for this goods.
        assertTrue(shown(both, R.id.ll_sales) && shown(both, R.id.ll_productionDate) && text(both, R.id.tv_productionDate).equals("365天"));
        Act_GoodsDetail sales = tap("方便面").get();
        Stub.idle(() -> text(sales, R.id.tv_goodsSales).equals("36"));
        // Here only sales are shown, so the production-date part is hidden.
        assertTrue(shown(sales, R.id.ll_sales) && shown(sales, R.id.ll_goodsSales) && !shown(sales, R.id.ll_productionDate));
        // With neither sales nor shelf life, the whole row is hidden.
        assertTrue(!shown(tap("牛奶").get(), R.id.ll_sales));
    }

    @Test
    public void detailPageProbedThenLoadedOnTap() throws Exception {
        unified();
        Act_GoodsDetail a = tap("矿泉水").get();
        Stub.idle(() -> shown(a, R.id.tv_loadDetail));
        a.findViewById(R.id.tv_loadDetail).performClick();
        TextView load = a.findViewById(R.id.tv_loadDetail);
        // There is one span per character of the loading text, 11 in all.
        MetricAffectingSpan[] beans = ((Spanned) load.getText()).getSpans(0, load.length(), MetricAffectingSpan.class);
        assertEquals("正在加载图文详情... 11", load.getText() + " " + beans.length);
        // The first character rises while the last still waits its turn in the wave.
        TextPaint first = new TextPaint(), last = new TextPaint();
        // Runs queued main-looper tasks until the first character's span reports a raised
        // baseline, giving up after 500 tasks.
        for (int i = 0; i < 500 && first.baselineShift == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            beans[0].updateDrawState(first = new TextPaint());
        }
        beans[10].updateDrawState(last);
        assertTrue(first.baselineShift < 0 && last.baselineShift == 0);
        WebView web = a.findViewById(R.id.wv_goodsDetail);
        // The page URL carries platform=1 and the token.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("supplyapp/b2bGoodsDetails/index.html?platform=1&token="));
        // Simulates the page finishing, after which the loading text is hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(!shown(a, R.id.tv_loadDetail));

        Act_GoodsDetail unknown = open("goods", Stub.goods("{itemNo:'X9',itemName:'无',sourceNo:'D01'}"));
        // Gives any background check time to answer before draining the looper, so the hint is
        // still expected to be hidden for an unknown item.
        Thread.sleep(500);
        Stub.idle(() -> true);
        assertTrue(!shown(unknown, R.id.tv_loadDetail));
    }

    @Test
    public void toCartOpensTheMainScreenOnTheCartTab() throws Exception {
        unified();
        Act_GoodsDetail a = tap("矿泉水").get();
        a.findViewById(R.id.tv_toCart).performClick();
        // The click only starts MainAct; the main screen already open is then checked.
        assertEquals(MainAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Stub.idle(() -> true);
        // In the open main screen only the cart fragment may be visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertEquals(f instanceof CartFragment, f.isVisible());
        }
    }
}
