/*
 * Tests of ChangeCountUtils.add, minus and insert on goods built from JSON by Stub.goods. Each
 * call returns the new quantity and keeps the line in the static cart map under the goods'
 * sourceNo, and a toast explains when a limit, the stock or the minimum stops the change.
 */
package com.bradavia.rnsp.utils.system;

import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bradavia.rnsp.Stub.goods;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ChangeCountUtilsTest {

    @Before
    public void clearCart() {
        // The cart map is static, so lines from one test would otherwise still be there in the
        // next. For example, the empty-list check in addRefusesWhenLimitOrStockIsBelowMinimum
        // depends on this clearing.
        Constant.getCartGoodsesMap().clear();
    }

    /**
     * Returns the first goods listed under the goods' sourceNo. Each test that uses it puts only
     * one goods on that source.
     */
    private Goods line(Goods g) {
        return Constant.getCartGoodsesMap().get(g.getSourceNo()).get(0);
    }

    @Test
    public void addStartsAtMinimumThenStepsBySpecAndStopsAtLimitAndStock() {
        // With minimum 6, spec 6 and maximum 20, the first add jumps from 0 to 6. Later adds step
        // by 6 to 12 and then 18. The next step would reach 24, above 20, so the quantity stays 18
        // and the limit toast shows. The first add also puts the very same object into the cart
        // with submitState 1.
        Goods g = goods("{itemNo:'A',sourceNo:'D01',minSupplyQty:6,supplySpec:6,maxSupplyQty:20,stockQty:100}");
        assertEquals(6, ChangeCountUtils.add(g));
        assertSame(g, line(g));
        assertEquals(1, g.getSubmitState());
        assertEquals(12, ChangeCountUtils.add(g));
        assertEquals(18, ChangeCountUtils.add(g));
        assertEquals(18, ChangeCountUtils.add(g));
        assertEquals("已达购买上限", ShadowToast.getTextOfLatestToast());

        // Starting from 8 with spec 4, the next step of 12 passes the stock of 10, so the quantity
        // stays 8 and the stock toast shows.
        Goods low = goods("{itemNo:'B',sourceNo:'D01',minSupplyQty:1,supplySpec:4,maxSupplyQty:100,stockQty:10,realQty:8}");
        assertEquals(8, ChangeCountUtils.add(low));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addRefusesWhenLimitOrStockIsBelowMinimum() {
        // A maximum of 5 below the minimum of 6, or a stock of 3 below it, makes add return 0 with
        // a toast. Neither goods joins the cart, yet the D01 list exists and is empty.
        Goods limit = goods("{itemNo:'A',sourceNo:'D01',minSupplyQty:6,supplySpec:6,maxSupplyQty:5,stockQty:100}");
        assertEquals(0, ChangeCountUtils.add(limit));
        assertEquals("限购小于起订", ShadowToast.getTextOfLatestToast());
        Goods stock = goods("{itemNo:'B',sourceNo:'D01',minSupplyQty:6,supplySpec:6,maxSupplyQty:50,stockQty:3}");
        assertEquals(0, ChangeCountUtils.add(stock));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Constant.getCartGoodsesMap().get("D01").size());
    }

    @Test
    public void specialPriceLimitReplacesMaximum() {
        // With promotion type SD, limitedQty 4 replaces maxSupplyQty 100. Five single steps stop
        // at 4, and insert(8) is also cut to 4, both on the goods and on its cart line.
        Goods g = goods("{itemNo:'A',sourceNo:'D01',promotionType:'SD',limitedQty:4,minSupplyQty:1,supplySpec:1,maxSupplyQty:100,stockQty:100}");
        for (int i = 0; i < 5; i++) {
            ChangeCountUtils.add(g);
        }
        assertEquals(4, g.getRealQty());
        assertEquals(4, ChangeCountUtils.insert(g, 8));
        assertEquals(4, line(g).getRealQty());
    }

    @Test
    public void minusBelowMinimumEmptiesTheLineButKeepsIt() {
        // With minimum 6 and spec 3, minus takes 9 down to 6. The next step, 3, falls below the
        // minimum, so the quantity drops to 0 and stays there, while the line stays in the cart.
        Goods g = goods("{itemNo:'A',sourceNo:'D01',minSupplyQty:6,supplySpec:3,maxSupplyQty:100,stockQty:100,realQty:9}");
        assertEquals(6, ChangeCountUtils.minus(g));
        assertEquals(0, ChangeCountUtils.minus(g));
        assertEquals(0, ChangeCountUtils.minus(g));
        assertEquals(0, line(g).getRealQty());
    }

    @Test
    public void insertRoundsUpToSpecAndCutsToStockAndLimit() {
        // Spec 6: an insert of 7 rounds up to 12, 24 is kept, 40 is cut to the maximum of 30 with
        // a toast naming 30, and 0 gives 0.
        Goods g = goods("{itemNo:'A',sourceNo:'D01',minSupplyQty:1,supplySpec:6,maxSupplyQty:30,stockQty:100}");
        assertEquals(12, ChangeCountUtils.insert(g, 7));
        assertEquals(24, ChangeCountUtils.insert(g, 24));
        assertEquals(30, ChangeCountUtils.insert(g, 40));
        assertEquals("已超过限购，您最多可购买30个", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ChangeCountUtils.insert(g, 0));
        Goods min = goods("{itemNo:'D',sourceNo:'D01',minSupplyQty:6,supplySpec:3,maxSupplyQty:100,stockQty:100}");
        // A request of 2 with minimum 6 and spec 3 is raised to the minimum, 6.
        assertEquals(6, ChangeCountUtils.insert(min, 2));

        // Spec 5 with stock 22: 50 is cut to 20, the largest multiple of 5 the stock covers, and
        // the toast names 20.
        Goods stock = goods("{itemNo:'B',sourceNo:'D01',minSupplyQty:1,supplySpec:5,maxSupplyQty:100,stockQty:22}");
        assertEquals(20, ChangeCountUtils.insert(stock, 50));
        assertEquals("库存不足, 您最多可购买20个", ShadowToast.getTextOfLatestToast());
        // Spec 12 with maximum 10: no multiple of 12 fits under the limit, so insert gives 0 with
        // a toast.
        Goods spec = goods("{itemNo:'C',sourceNo:'D01',minSupplyQty:1,supplySpec:12,maxSupplyQty:10,stockQty:100}");
        assertEquals(0, ChangeCountUtils.insert(spec, 5));
        assertEquals("限购小于起", ShadowToast.getTextOfLatestToast());
    }
}
