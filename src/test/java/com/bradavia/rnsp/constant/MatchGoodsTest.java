/*
 * Checks how MatchGoods lays the promotion tables held statically in Promotion onto Goods, orders
 * goods for display and keeps cart counts in Constant's cart map. Each test loads only the tables
 * it needs through the Promotion setters, builds goods from lenient single-quoted JSON, calls
 * MatchGoods and then asserts on the goods it changed in place. The tables and the cart map are
 * static, so clear() empties them before every test and nothing carries over from one test to the
 * next.
 */
package com.bradavia.rnsp.constant;

import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.FSGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.bean.SDGoods;
import com.bradavia.rnsp.bean.ZK;
import com.bradavia.rnsp.utils.system.Tools;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bradavia.rnsp.Stub.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MatchGoodsTest {
    /**
     * NOW is a window that opened in the past and ends far ahead, so promotions carrying it are
     * live whenever the tests run; PAST is a window that has already ended.
     */
    private static final String NOW = "startDate:'2020-01-01 00:00:00',endDate:'2099-12-31 23:59:59'";
    private static final String PAST = "startDate:'2020-01-01 00:00:00',endDate:'2021-01-01 00:00:00'";

    /**
     * Parses with the app's own Gson from Tools, so field mapping matches what MatchGoods sees
     * from server data.
     */
    private static <T> T json(String json, Class<T> type) {
        return Tools.getGson().fromJson(json, type);
    }

    /**
     * Builds the single-key map that setMzMap and setPpMap take; the TypeToken keeps the List
     * element type, so Gson yields BGGoods objects rather than generic maps.
     */
    private static Map<String, List<BGGoods>> gifts(String key, String json) {
        Map<String, List<BGGoods>> map = new HashMap<>();
        map.put(key, Tools.getGson().<List<BGGoods>>fromJson(json, new TypeToken<List<BGGoods>>() {}.getType()));
        return map;
    }

    @Before
    public void clear() {
        // Any table or cart entry left over from another test would add matches here.
        Promotion.setZks(null);
        Promotion.setMjMap(null);
        Promotion.setSDMap(null);
        Promotion.setFSMap(null);
        Promotion.setMzMap(null);
        Promotion.setPpMap(null);
        Promotion.setBDGoodses(null);
        Constant.getCartGoodsesMap().clear();
    }

    @Test
    public void specialPricesApplyInsideTheirWindowWithFirstOrderOverSpecial() {
        Map<String, SDGoods> sd = new HashMap<>();
        // Ten allowed and four already ordered, so the goods is expected to carry 6 as its
        // remaining limit.
        sd.put("A", json("{sheetNo:'SD1',price:8,limitedQty:10,orderedQty:4," + NOW + "}", SDGoods.class));
        // Three of three already ordered leaves nothing, and this goods is expected to get no
        // promotion at all.
        sd.put("B", json("{sheetNo:'SD2',price:8,limitedQty:3,orderedQty:3," + NOW + "}", SDGoods.class));
        // Only the window has ended here, so this case shows that an expired special price is
        // ignored.
        sd.put("C", json("{sheetNo:'SD3',price:8,limitedQty:10," + PAST + "}", SDGoods.class));
        sd.put("D", json("{sheetNo:'SD4',price:8,limitedQty:10," + NOW + "}", SDGoods.class));
        Promotion.setSDMap(sd);
        Map<String, FSGoods> fs = new HashMap<>();
        // D has both a special price and a first-order price; the first-order sheet is expected to
        // win, with its own sheet number and its limit of 2.
        fs.put("D", json("{sheetNo:'FS1',price:7,limitedQty:2," + NOW + "}", FSGoods.class));
        Promotion.setFSMap(fs);
        List<Goods> list = new ArrayList<>(Arrays.asList(goods("{itemNo:'A',price:10}"), goods("{itemNo:'B',price:10}"),
                goods("{itemNo:'C',price:10}"), goods("{itemNo:'D',price:10}")));
        // setPromotion(List) writes its results onto the same Goods objects, so the list is read
        // back afterwards.
        MatchGoods.setPromotion(list);
        assertEquals("SD", list.get(0).getPromotionType());
        assertEquals(6, list.get(0).getLimitedQty());
        assertEquals(8.0, list.get(0).getPromotionPrice(), 0);
        assertNull(list.get(1).getPromotionType());
        assertNull(list.get(2).getPromotionType());
        assertEquals("FS", list.get(3).getPromotionType());
        assertEquals("FS1", list.get(3).getPromotionSheetNo());
        assertEquals(2, list.get(3).getLimitedQty());
    }

    @Test
    public void discountWinsOverSpecialButNotOverBindAndSkipsFlashSale() {
        Map<String, SDGoods> sd = new HashMap<>();
        sd.put("A", json("{sheetNo:'SD1',price:8,limitedQty:10," + NOW + "}", SDGoods.class));
        Promotion.setSDMap(sd);
        // The ZK window carries milliseconds, unlike the other windows here; a discount of 0.85 on
        // a price of 10 gives the expected promotion price of 8.5.
        Promotion.setZks(Arrays.asList(json("{sheetNo:'ZK1',discount:0.85,zkText:'8.5',startDate:'2020-01-01 00:00:00.000',endDate:'2099-12-31 23:59:59.000'}", ZK.class)));
        Goods a = goods("{itemNo:'A',price:10}");
        // Goods already marked BD or MS keep their type; for the MS goods the full-reduction list
        // is also expected to stay empty.
        Goods bd = goods("{itemNo:'B',price:10,promotionType:'BD'}");
        Goods ms = goods("{itemNo:'C',price:10,promotionType:'MS'}");
        MatchGoods.setPromotion(new ArrayList<>(Arrays.asList(a, bd, ms)));
        assertEquals("ZK", a.getPromotionType());
        assertEquals(8.5, a.getPromotionPrice(), 0);
        assertEquals("8.5", a.getZkText());
        assertEquals("BD", bd.getPromotionType());
        assertEquals("MS", ms.getPromotionType());
        assertEquals(0, ms.getMjGoodsList().size());
        // The single-goods overload returns null for an MS goods and the goods itself otherwise,
        // which the next line relies on.
        assertNull(MatchGoods.setPromotion(goods("{itemNo:'C',promotionType:'MS'}")));
        assertEquals("ZK", MatchGoods.setPromotion(goods("{itemNo:'A',price:10}")).getPromotionType());

        // With the only discount expired, the same goods falls back to its special price.
        Promotion.setZks(Arrays.asList(json("{sheetNo:'ZK2',discount:0.5,startDate:'2020-01-01 00:00:00.000',endDate:'2021-01-01 00:00:00.000'}", ZK.class)));
        assertEquals("SD", MatchGoods.setPromotion(goods("{itemNo:'A',price:10}")).getPromotionType());
    }

    @Test
    public void fullReductionFiltersByAllClassBrandAndItem() {
        // Six sheets: type 0 with no value, comma-separated class, brand and item lists for types
        // 1 to 3, an expired type 0, and an unknown type 9.
        Promotion.setMjMap(new ArrayList<>(Arrays.asList(
                json("{sheetNo:'ALL',filterType:'0'," + NOW + "}", MJGoods.class),
                json("{sheetNo:'CLS',filterType:'1',filterValue:'C1,C2'," + NOW + "}", MJGoods.class),
                json("{sheetNo:'BRAND',filterType:'2',filterValue:'B1'," + NOW + "}", MJGoods.class),
                json("{sheetNo:'ITEM',filterType:'3',filterValue:'X,A'," + NOW + "}", MJGoods.class),
                json("{sheetNo:'OLD',filterType:'0'," + PAST + "}", MJGoods.class),
                json("{sheetNo:'ODD',filterType:'9',filterValue:'A'," + NOW + "}", MJGoods.class))));
        Goods a = goods("{itemNo:'A',itemClsno:'C2',itemBrandno:'B1'}");
        Goods b = goods("{itemNo:'B',itemClsno:'C3'}");
        MatchGoods.setPromotion(new ArrayList<>(Arrays.asList(a, b)));
        List<String> sheets = new ArrayList<>();
        for (MJGoods mj : a.getMjGoodsList()) {
            sheets.add(mj.getFilterType());
        }
        // A matches class C2, brand B1 and item A, so it gets the four live sheets in list order,
        // while the expired and type 9 sheets are left out.
        assertEquals(Arrays.asList("0", "1", "2", "3"), sheets);
        // B is in no class, brand or item list, so only the type 0 sheet applies.
        assertEquals(1, b.getMjGoodsList().size());
    }

    @Test
    public void buyGiftsMarkItemsAndBrandsAndMatchGiftLines() {
        // A has two gift lines for G: an expired one with giftQty 2 and orderedQty 5, then a live
        // one; isBG and bgEndDate are expected to come from the live line.
        Promotion.setMzMap(gifts("A", "[{itemNo:'G',giftQty:2,orderedQty:5," + PAST + "},{itemNo:'G',giftQty:1," + NOW + "}]"));
        // The brand map is keyed by brand number, so only goods of brand B1 get brandType 1.
        Promotion.setPpMap(gifts("B1", "[{itemNo:'G'," + NOW + "}]"));
        Goods a = goods("{itemNo:'A',itemBrandno:'B2'}");
        Goods b = goods("{itemNo:'B',itemBrandno:'B1'}");
        MatchGoods.setPromotion(new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(1, a.getIsBG());
        assertEquals("2099-12-31 23:59:59", a.getBgEndDate());
        assertEquals(0, a.getBrandType());
        assertEquals(0, b.getIsBG());
        assertEquals(1, b.getBrandType());

        // For a gift line whose parent is A, parentItemQty is expected to be giftQty:orderedQty of
        // the first G line, here 2 and 5, which gives "2:5".
        assertEquals("2:5", MatchGoods.matchBuyGift(goods("{itemNo:'G',parentItemNo:'A'}")).getParentItemQty());
        // H has no gift line under A, so no quantity is set.
        assertNull(MatchGoods.matchBuyGift(goods("{itemNo:'H',parentItemNo:'A'}")).getParentItemQty());
    }

    @Test
    public void sortPutsPromotionsFirstInSerialOrderAndUnavailableLast() {
        // The input is shuffled against the expected order: out of stock, plain, promotion, plain,
        // filling and buy-gift goods.
        List<Goods> list = new ArrayList<>(Arrays.asList(
                goods("{itemNo:'out',serialNo:'1',stockQty:0}"),
                goods("{itemNo:'plain2',serialNo:'4',stockQty:9}"),
                goods("{itemNo:'promo',serialNo:'5',stockQty:9,promotionType:'SD'}"),
                goods("{itemNo:'plain1',serialNo:'2',stockQty:9}"),
                goods("{itemNo:'filling',serialNo:'0',stockQty:9,fillState:'1'}"),
                goods("{itemNo:'gift',serialNo:'6',stockQty:9,isBG:1}")));
        List<String> order = new ArrayList<>();
        for (Goods g : MatchGoods.sortGoods(list)) {
            order.add(g.getItemNo());
        }
        // Promotion and buy-gift goods come first by serial number (5, then 6), then plain goods
        // by serial (2, then 4), then the filling goods despite its serial 0, and the out-of-stock
        // goods last.
        assertEquals(Arrays.asList("promo", "gift", "plain1", "plain2", "filling", "out"), order);
    }

    @Test
    public void cartCountsAreSetOnListGoodsAndStaleCountsCleared() {
        // A count above zero puts the goods into the D01 cart; B with 0 is expected not to be
        // added, which leaves one entry.
        Goods inCart = goods("{itemNo:'A',sourceNo:'D01',realQty:4}");
        MatchGoods.setBuyGoodses("D01", inCart);
        Goods other = goods("{itemNo:'B',sourceNo:'D01',realQty:0}");
        MatchGoods.setBuyGoodses("D01", other);
        assertEquals(1, Constant.getCartGoodsesMap().get("D01").size());

        List<Goods> list = Arrays.asList(goods("{itemNo:'A',sourceNo:'D01'}"), goods("{itemNo:'C',sourceNo:'D01',realQty:7}"));
        // Counts come from the D01 cart: A gets 4 and submitState 1, while C, which is not in the
        // cart, has its stale 7 reset to 0.
        MatchGoods.setBuyCount("D01", list);
        assertEquals(4, list.get(0).getRealQty());
        assertEquals(1, list.get(0).getSubmitState());
        assertEquals(0, list.get(1).getRealQty());
        assertEquals(4, MatchGoods.setBuyCount("D01", goods("{itemNo:'A',sourceNo:'D01'}")).getRealQty());
        MatchGoods.setBuyGoodses("D02", goods("{itemNo:'N',supcustNo:'S1',realQty:3}"));
        // The D02 cart goods carries supcustNo S1, yet a list goods without it is still given its
        // count of 3.
        assertEquals(3, MatchGoods.setBuyCount("D02", Arrays.asList(goods("{itemNo:'N'}"))).get(0).getRealQty());
        assertEquals(3, MatchGoods.setBuyCount("D02", goods("{itemNo:'N',supcustNo:'S1'}")).getRealQty());

        Goods again = goods("{itemNo:'A',sourceNo:'D01',realQty:0}");
        // Setting A to 0 writes the zero onto the existing cart entry rather than removing it, so
        // the cart still holds one goods.
        MatchGoods.setBuyGoodses("D01", again);
        assertEquals(0, inCart.getRealQty());
        assertEquals(1, Constant.getCartGoodsesMap().get("D01").size());
        // The D02 cart holds only N, so counting the same list against D02 resets A to 0; counts
        // are looked up per cart key.
        MatchGoods.setBuyCount("D02", list);
        assertEquals(0, list.get(0).getRealQty());
    }

    @Test
    public void bindGoodsByClassAndOntoListGoods() {
        // A and C are live bind goods in classes C1 and C2; B in C1 has an expired window.
        Promotion.setBDGoodses(new ArrayList<>(Arrays.asList(
                goods("{itemNo:'A',itemClsno:'C1',promotionSheetNo:'BD1',price:8,salePrice:12,itemDetails:'[]'," + NOW + "}"),
                goods("{itemNo:'B',itemClsno:'C1'," + PAST + "}"),
                goods("{itemNo:'C',itemClsno:'C2'," + NOW + "}"))));
        List<Goods> forCls = MatchGoods.getBDGoodsForCls("C1");
        assertEquals(1, forCls.size());
        // The result holds the very instance stored in Promotion, now marked BD with isBind 2.
        assertSame(Promotion.getBDGoodses().get(0), forCls.get(0));
        assertEquals("BD", forCls.get(0).getPromotionType());
        assertEquals(2, forCls.get(0).getIsBind());
        // A second call returns the same list object refilled for C2, so the earlier result now
        // holds C instead of A.
        assertSame(forCls, MatchGoods.getBDGoodsForCls("C2"));
        assertEquals("C", forCls.get(0).getItemNo());

        Goods a = goods("{itemNo:'A',price:10}");
        Goods z = goods("{itemNo:'Z',price:10}");
        // A goods with item number A takes the A entry's sheet number, price 8 and salePrice 12; Z
        // has no entry and stays untouched.
        MatchGoods.setBDGoods(Arrays.asList(a, z));
        assertEquals("BD", a.getPromotionType());
        assertEquals("BD1", a.getPromotionSheetNo());
        assertEquals(8.0, a.getPrice(), 0);
        assertEquals(12.0, a.getSalePrice(), 0);
        assertNull(z.getPromotionType());
    }
}
