/*
 * Applies the promotions held in Promotion to goods objects, copies quantities between listed
 * goods and the per-cart lists in Constant.getCartGoodsesMap(), and orders goods for display.
 * setPromotion writes promotion fields in a fixed order, where each later active promotion
 * overwrites the earlier one: SD, then FS, then ZK. It sets the buy-gift and brand flags
 * separately. The setBuyCount methods read cart entries matched by item number and source number,
 * while setBuyGoodses writes them and creates the cart list on first use. Most methods change the
 * passed Goods objects in place and return them rather than copies.
 */
package com.bradavia.rnsp.constant;

import android.text.TextUtils;

import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.FSGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.bean.SDGoods;
import com.bradavia.rnsp.bean.ZK;
import com.bradavia.rnsp.utils.system.DateUtils;
import com.bradavia.rnsp.utils.text.ArrayUtil;
import com.bradavia.rnsp.utils.text.MathUtil;
import com.bradavia.rnsp.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatchGoods {
    /**
     * Result list of getBDGoodsForCls, created once and cleared on each call. Every call therefore
     * returns this same list object, and a caller keeping an earlier result sees its contents
     * replaced.
     */
    private static List<Goods> bdGoodses;

    /**
     * For each goods, rebuilds its MJ list from the MJ entries active now. Unless its type is
     * "MS", it then applies SD, FS and ZK in that order, so the last active one wins, and finally
     * sets the buy-gift and brand flags. Types and flags are only set, never cleared, so values
     * from an earlier call remain when nothing matches now.
     */
    public static List<Goods> setPromotion(List<Goods> goodses){
        // Only the first ZK entry is considered. It counts as active when now lies within its
        // start and end, both parsed with PATTERN_YMDHMSS, while the other promotions' dates go
        // through getDateTimestamp.
        ZK zk = null; boolean validZK = false;
        if(!ArrayUtil.isEmpty(Promotion.getZks())){
            zk = Promotion.getZks().get(0);
            long time = System.currentTimeMillis();
            long start = DateUtils.getTimestamp(zk.getStartDate(), DateUtils.PATTERN_YMDHMSS);
            long end = DateUtils.getTimestamp(zk.getEndDate(), DateUtils.PATTERN_YMDHMSS);
            if(time >= start && time <= end){
                validZK = true;
            }
        }

        SDGoods sdGoods; FSGoods fsGoods;List<BGGoods> bgGoodses; List<BGGoods> ppGoodses;
        for (int i = 0; i < goodses.size(); i++) {
            Goods goods = goodses.get(i);
            // A fresh list is built for each goods, so the result replaces whatever MJ list the
            // goods held before.
            ArrayList<MJGoods> mjGoodses = new ArrayList<>();
            ArrayList<MJGoods> mjMap = Promotion.getMjMap();
            if(mjMap != null){
                for (int j = 0; j < mjMap.size() ; j++) {
                    MJGoods mj = mjMap.get(j);
                    String[] filters = null;
                    long start = DateUtils.getDateTimestamp(mj.getStartDate());
                    long end = DateUtils.getDateTimestamp(mj.getEndDate());
                    long time = System.currentTimeMillis();
                    // Entries outside their date window are skipped for this goods; both bounds
                    // are inclusive.
                    if(time < start || time > end){
                        continue;
                    }
                    // Filter type "0" applies to every goods. Types "1", "2" and "3" compare the
                    // item class, brand and item number against the comma-separated filter values;
                    // e.g. type "2" with filter "A1,B2" matches a brand number of "B2". The inner
                    // break adds an entry at most once, and any other type adds nothing.
                    switch (mj.getFilterType()){
                        case "0":
                            mjGoodses.add(mj);
                            break;
                        case "1":
                            filters = mj.getFilterValue().split(",");
                            for (int z = 0; z < filters.length; z++) {
                                if(!TextUtils.isEmpty(goods.getItemClsno()) && goods.getItemClsno().equals(filters[z])){
                                    mjGoodses.add(mj);
                                    break;
                                }
                            }
                            break;
                        case "2":
                            filters = mj.getFilterValue().split(",");
                            for (int z = 0; z < filters.length; z++) {
                                if(goods.getItemBrandno()!=null&&filters[z]!=null&&goods.getItemBrandno().equals(filters[z])){
                                    mjGoodses.add(mj);
                                    break;
                                }
                            }
                            break;
                        case "3":
                            filters = mj.getFilterValue().split(",");
                            for (int z = 0; z < filters.length; z++) {
                                if(goods.getItemNo()!=null&&filters[z]!=null&&goods.getItemNo().equals(filters[z])){
                                    mjGoodses.add(mj);
                                    break;
                                }
                            }
                            break;
                    }
                }
            }
            goods.setMjGoodsList(mjGoodses);

            // MS goods keep their freshly built MJ list but skip all remaining promotions, whereas
            // the single-goods overload returns null for them.
            if(!StringUtil.isEmpty(goods.getPromotionType()) && "MS".equals(goods.getPromotionType())){
                continue;
            }
            sdGoods = Promotion.getSDMap().get(goods.getItemNo());
            if(sdGoods != null){
                long start = DateUtils.getDateTimestamp(sdGoods.getStartDate());
                long end = DateUtils.getDateTimestamp(sdGoods.getEndDate());
                long time = System.currentTimeMillis();
                // Remaining quota, e.g. a limit of 10 with 4 ordered leaves 6, which becomes the
                // goods' limit. Once the ordered quantity reaches the limit, the SD offer is not
                // applied.
                int limitedQty = sdGoods.getLimitedQty() - sdGoods.getOrderedQty();
                if(limitedQty > 0 && time >= start && time <= end){
                    goods.setStartDate(sdGoods.getStartDate());
                    goods.setEndDate(sdGoods.getEndDate());
                    goods.setPromotionSheetNo(sdGoods.getSheetNo());
                    goods.setLimitedQty(limitedQty);
                    goods.setPromotionPrice(sdGoods.getPrice());
                    goods.setPromotionType("SD");
                }
            }

            // Checked after SD, so an active FS entry overwrites the SD price, sheet and dates.
            // Its limit is taken as is, with no ordered quantity deducted.
            fsGoods = Promotion.getFSMap().get(goods.getItemNo());
            if(fsGoods != null){
                long start = DateUtils.getDateTimestamp(fsGoods.getStartDate());
                long end = DateUtils.getDateTimestamp(fsGoods.getEndDate());
                long time = System.currentTimeMillis();
                if(time >= start && time <= end){
                    goods.setStartDate(fsGoods.getStartDate());
                    goods.setEndDate(fsGoods.getEndDate());
                    goods.setPromotionSheetNo(fsGoods.getSheetNo());
                    goods.setLimitedQty(fsGoods.getLimitedQty());
                    goods.setPromotionPrice(fsGoods.getPrice());
                    goods.setPromotionType("FS");
                }
            }

            // An active ZK overrides SD and FS as well, except for goods whose type is "BD" at
            // this point. It keeps whatever limit SD or FS set. The price is the list price times
            // the discount, passed through MathUtil.getDouble2; e.g. price 20.0 with discount 0.85
            // gives 17.0.
            if(!"BD".equals(goods.getPromotionType())){
                if(validZK){
                    goods.setStartDate(zk.getStartDate());
                    goods.setEndDate(zk.getEndDate());
                    goods.setPromotionSheetNo(zk.getSheetNo());
                    goods.setDiscount(zk.getDiscount());
                    goods.setZkText(zk.getZkText());
                    goods.setPromotionPrice(MathUtil.getDouble2(goods.getPrice() * zk.getDiscount()));
                    goods.setPromotionType("ZK");
                }
            }


            // Buy-gift entries are looked up by item number. The first one active now sets the
            // gift dates and isBG to 1, and later entries are not examined.
            bgGoodses = Promotion.getMzMap().get(goods.getItemNo());
            if (!ArrayUtil.isEmpty(bgGoodses)) {
                long time = System.currentTimeMillis();
                for (int j = 0; j < bgGoodses.size(); j++) {
                    BGGoods bg = bgGoodses.get(j);
                    long start = DateUtils.getDateTimestamp(bg.getStartDate());
                    long end = DateUtils.getDateTimestamp(bg.getEndDate());
                    if(time >= start && time <= end){
                        goods.setBgEndDate(bg.getEndDate());
                        goods.setBgStartDate(bg.getStartDate());
                        goods.setIsBG(1);
                        break;
                    }
                }
            }
            // Brand entries are keyed by brand number instead, and the first one active now sets
            // brandType to 1.
            ppGoodses = Promotion.getPpMap().get(goods.getItemBrandno());
            if (!ArrayUtil.isEmpty(ppGoodses)) {
                long time = System.currentTimeMillis();
                for (int j = 0; j < ppGoodses.size(); j++) {
                    BGGoods bg = ppGoodses.get(j);
                    long start = DateUtils.getDateTimestamp(bg.getStartDate());
                    long end = DateUtils.getDateTimestamp(bg.getEndDate());
                    if(time >= start && time <= end){
                        goods.setBrandType(1);
                        break;
                    }
                }
            }
        }
        return goodses;
    }

    /**
     * Same steps as the list overload for one goods, but it builds no MJ list and returns null
     * instead of the goods when the type is "MS". Callers must handle a null result.
     */
    public static Goods setPromotion(Goods goods){
        ZK zk = null; boolean validZK = false;
        if(!StringUtil.isEmpty(goods.getPromotionType()) && "MS".equals(goods.getPromotionType())){
            return null;
        }
        if(!ArrayUtil.isEmpty(Promotion.getZks())){
            zk = Promotion.getZks().get(0);
            long time = System.currentTimeMillis();
            long start = DateUtils.getTimestamp(zk.getStartDate(), DateUtils.PATTERN_YMDHMSS);
            long end = DateUtils.getTimestamp(zk.getEndDate(), DateUtils.PATTERN_YMDHMSS);
            if(time >= start && time <= end){
                validZK = true;
            }
        }

        SDGoods sdGoods; FSGoods fsGoods; List<BGGoods> ppGoodses; List<BGGoods> bgGoodses;
        sdGoods = Promotion.getSDMap().get(goods.getItemNo());
        if(sdGoods != null){
            long start = DateUtils.getDateTimestamp(sdGoods.getStartDate());
            long end = DateUtils.getDateTimestamp(sdGoods.getEndDate());
            long time = System.currentTimeMillis();
            int limitedQty = sdGoods.getLimitedQty() - sdGoods.getOrderedQty();
            if(limitedQty > 0 && time >= start && time <= end){
                goods.setStartDate(sdGoods.getStartDate());
                goods.setEndDate(sdGoods.getEndDate());
                goods.setPromotionSheetNo(sdGoods.getSheetNo());
                goods.setLimitedQty(limitedQty);
                goods.setPromotionPrice(sdGoods.getPrice());
                goods.setPromotionType("SD");
            }
        }

        fsGoods = Promotion.getFSMap().get(goods.getItemNo());
        if(fsGoods != null){
            long start = DateUtils.getDateTimestamp(fsGoods.getStartDate());
            long end = DateUtils.getDateTimestamp(fsGoods.getEndDate());
            long time = System.currentTimeMillis();
            if(time >= start && time <= end){
                goods.setStartDate(fsGoods.getStartDate());
                goods.setEndDate(fsGoods.getEndDate());
                goods.setPromotionSheetNo(fsGoods.getSheetNo());
                goods.setLimitedQty(fsGoods.getLimitedQty());
                goods.setPromotionPrice(fsGoods.getPrice());
                goods.setPromotionType("FS");
            }
        }

        if(!"BD".equals(goods.getPromotionType())){
            if(validZK){
                goods.setStartDate(zk.getStartDate());
                goods.setEndDate(zk.getEndDate());
                goods.setPromotionSheetNo(zk.getSheetNo());
                goods.setDiscount(zk.getDiscount());
                goods.setZkText(zk.getZkText());
                goods.setPromotionPrice(MathUtil.getDouble2(goods.getPrice() * zk.getDiscount()));
                goods.setPromotionType("ZK");
            }
        }

        bgGoodses = Promotion.getMzMap().get(goods.getItemNo());
        if (!ArrayUtil.isEmpty(bgGoodses)) {
            long time = System.currentTimeMillis();
            for (int j = 0; j < bgGoodses.size(); j++) {
                BGGoods bg = bgGoodses.get(j);
                long start = DateUtils.getDateTimestamp(bg.getStartDate());
                long end = DateUtils.getDateTimestamp(bg.getEndDate());
                if(time >= start && time <= end){
                    goods.setBgEndDate(bg.getEndDate());
                    goods.setBgStartDate(bg.getStartDate());
                    goods.setIsBG(1);
                    break;
                }
            }
        }
        ppGoodses = Promotion.getPpMap().get(goods.getItemBrandno());
        if (!ArrayUtil.isEmpty(ppGoodses)) {
            long time = System.currentTimeMillis();
            for (int j = 0; j < ppGoodses.size(); j++) {
                BGGoods bg = ppGoodses.get(j);
                long start = DateUtils.getDateTimestamp(bg.getStartDate());
                long end = DateUtils.getDateTimestamp(bg.getEndDate());
                if(time >= start && time <= end){
                    goods.setBrandType(1);
                    break;
                }
            }
        }

        return goods;
    }

    /**
     * Orders goods in three passes: by serial number, then stably moving promoted goods ahead,
     * then moving unavailable goods to the end. Serial order therefore survives inside each group.
     */
    public static List<Goods> sortGoods(List<Goods> goodses){
        Collections.sort(goodses, new Comparator<Goods>() {
            @Override
            public int compare(Goods o1, Goods o2) {
                // Serial numbers compare as strings, so "10" sorts before "9"; a missing one
                // counts as "" and goes first.
                String no1 = StringUtil.isEmpty(o1.getSerialNo()) ? "" : o1.getSerialNo();
                String no2 = StringUtil.isEmpty(o2.getSerialNo()) ? "" : o2.getSerialNo();
                return no1.compareTo(no2);
            }
        });
        // Collections.sort is stable, so this pass keeps the serial order within the promoted and
        // unpromoted goods.
        Collections.sort(goodses, new Comparator<Goods>() {
            @Override
            public int compare(Goods o1, Goods o2) {
                // validPromotion is written here as a side effect of comparing: 1 when the goods
                // has a promotion type or isBG is 1, otherwise 0. A goods the sort never compares
                // keeps its previous value.
                if(StringUtil.isEmpty(o1.getPromotionType()) && o1.getIsBG() != 1){
                    o1.setValidPromotion(0);
                }else {
                    o1.setValidPromotion(1);
                }

                if(StringUtil.isEmpty(o2.getPromotionType()) && o2.getIsBG() != 1){
                    o2.setValidPromotion(0);
                }else {
                    o2.setValidPromotion(1);
                }
                // Comparing o2 to o1 as "1" versus "0" puts goods with value 1 first.
                return String.valueOf(o2.getValidPromotion()).compareTo(String.valueOf(o1.getValidPromotion()));
            }
        });
        List<Goods> temporaryGoodses = new ArrayList<>();
        for (int i = 0; i < goodses.size(); i++) {
            Goods goods =  goodses.get(i);
            // A goods counts as unavailable when its stock is zero or less, its stock is below the
            // minimum supply quantity, or its fillState is "1"; e.g. stock 3 with a minimum of 5
            // is moved.
            if(goods.getStockQty() <= 0 || goods.getStockQty() < goods.getMinSupplyQty() || "1".equals(goods.getFillState())){
                temporaryGoodses.add(goods);
                goodses.remove(i);
                // Stepping back after remove keeps the element that shifted into index i from
                // being skipped. The moved goods are appended in their current order, so [A
                // unavailable, B, C unavailable] becomes [B, A, C].
                i--;
            }
        }
        goodses.addAll(temporaryGoodses);
        return goodses;
    }

    /**
     * Syncs each listed goods with the cart stored under cartSourceNo. Goods absent from the cart
     * get quantity 0, and matched goods take the cart quantity and submit state.
     */
    public static List<Goods> setBuyCount(String cartSourceNo, List<Goods> goodses){
        List<Goods> buyGoodses = Constant.getCartGoodsesMap().get(cartSourceNo);
        if(ArrayUtil.isEmpty(buyGoodses)){
            for (int i = 0; i < goodses.size(); i++) {
                goodses.get(i).setRealQty(0);
            }
        }else {
            for (int i = 0; i < goodses.size(); i++) {
                // Membership here goes through List.contains and so through Goods.equals, while
                // the copy below matches on item and source numbers.
                if(!buyGoodses.contains(goodses.get(i))){
                    goodses.get(i).setRealQty(0);
                }
            }

            // Only the first list goods matching a cart entry is updated. Cart entries need a
            // non-null item number, since equals is called on it.
            for (int j = 0; j < buyGoodses.size(); j++) {
                Goods buyGoods = buyGoodses.get(j);
                String buySourceNo = StringUtil.isEmpty(buyGoods.getSourceNo()) ? "" : buyGoods.getSourceNo();
                for (int i = 0; i < goodses.size(); i++) {
                    Goods goods = goodses.get(i);
                    // Cart and list goods match on item number plus source number, with a missing
                    // source number on either side treated as "".
                    if(buyGoods.getItemNo().equals(goods.getItemNo()) && buySourceNo.equals(StringUtil.isEmpty(goods.getSourceNo()) ? "" : goods.getSourceNo())){
                        goods.setRealQty(buyGoods.getRealQty());
                        goods.setSubmitState(buyGoods.getSubmitState());
                        break;
                    }
                }
            }
        }
        return goodses;
    }

    /**
     * Unlike the list overload, a goods with no matching cart entry keeps its current quantity
     * rather than being reset to 0.
     */
    public static Goods setBuyCount(String cartSourceNo,Goods goods){
        List<Goods> buyGoodses = Constant.getCartGoodsesMap().get(cartSourceNo);
        if(!ArrayUtil.isEmpty(buyGoodses)){
            for (int j = 0; j < buyGoodses.size(); j++) {
                Goods buyGoods = buyGoodses.get(j);
                // Source numbers are compared, a missing one treated as "", as setBuyGoodses does.
                String buySourceNo = StringUtil.isEmpty(buyGoods.getSourceNo()) ? "" : buyGoods.getSourceNo();
                String sourceNo = StringUtil.isEmpty(goods.getSourceNo()) ? "" : goods.getSourceNo();
                if(buyGoods.getItemNo().equals(goods.getItemNo()) && buySourceNo.equals(sourceNo)){
                    goods.setRealQty(buyGoods.getRealQty());
                    goods.setSubmitState(buyGoods.getSubmitState());
                    return goods;
                }

            }
        }
        return goods;
    }

    /**
     * Records the goods' quantity in the cart for cartSourceNo. It creates and stores the cart
     * list on first use, so later calls and the setBuyCount methods see it.
     */
    public static void setBuyGoodses(String cartSourceNo,Goods goods){
        Goods buyGoods;
        List<Goods> buyGoodses = Constant.getCartGoodsesMap().get(cartSourceNo);
        if(buyGoodses == null){
            buyGoodses = new ArrayList<>();
            Constant.getCartGoodsesMap().put(cartSourceNo, buyGoodses);
        }
        // The goods object itself is added, not a copy, so later changes to it show in the cart as
        // well.
        if(goods.getRealQty() > 0 && buyGoodses.size() == 0){
            goods.setSubmitState(1);
            buyGoodses.add(goods);
        }else {
            boolean isContains = false;
            for (int i = 0; i < buyGoodses.size(); i++) {
                buyGoods = buyGoodses.get(i);
                String buySourceNo = StringUtil.isEmpty(buyGoods.getSourceNo()) ? "" : buyGoods.getSourceNo();
                String sourceNoCurrent = StringUtil.isEmpty(goods.getSourceNo()) ? "" : goods.getSourceNo();
                // A match is updated even when the new quantity is 0, so the entry stays in the
                // cart with quantity 0 instead of being removed.
                if(buyGoods.getItemNo().equals(goods.getItemNo()) && sourceNoCurrent.equals(buySourceNo)){
                    isContains = true; buyGoods.setSubmitState(1);
                    buyGoods.setRealQty(goods.getRealQty());
                    break;
                }
            }
            // A new entry is added only for a positive quantity; a zero quantity for goods not in
            // the cart changes nothing.
            if(!isContains && goods.getRealQty() > 0){
                goods.setSubmitState(1);
                buyGoodses.add(goods);
            }
        }
    }

    /**
     * Collects the binding goods of the given class that are active now, marking each shared
     * Promotion entry as type "BD" with isBind 2. itemClsno must not be null, since equals is
     * called on it.
     */
    public static List<Goods> getBDGoodsForCls(String itemClsno){
        if(bdGoodses == null){
            bdGoodses = new ArrayList<>();
        }
        bdGoodses.clear();
        long time = System.currentTimeMillis();
        for (int i = 0; i<Promotion.getBDGoodses().size();i++){
            Goods goods = Promotion.getBDGoodses().get(i);
            long start = DateUtils.getDateTimestamp(goods.getStartDate());
            long end = DateUtils.getDateTimestamp(goods.getEndDate());
            if(itemClsno.equals(goods.getItemClsno()) && time >= start && time <= end){
                goods.setPromotionType("BD");
                goods.setIsBind(2);
                bdGoodses.add(goods);
            }
        }
        return bdGoodses;
    }

    //设置活动推荐商品
    public static List<Goods> setBDGoods(List<Goods> goodses){
        // Each goods takes the fields of the first binding entry with the same item number,
        // including price and sale price, and becomes type "BD" with isBind 2. No date window is
        // checked here, unlike in getBDGoodsForCls.
        List<Goods> bindGoodses = Promotion.getBDGoodses();
        if(!ArrayUtil.isEmpty(goodses) && !ArrayUtil.isEmpty(bindGoodses)){
            for (int i = 0; i < goodses.size(); i++) {
                Goods goods = goodses.get(i);
                for (int j = 0; j < bindGoodses.size(); j++) {
                    Goods  bindGoods = bindGoodses.get(j);
                    if(goods.getItemNo().equals(bindGoods.getItemNo())){
                        goods.setPromotionSheetNo(bindGoods.getPromotionSheetNo());
                        goods.setStartDate(bindGoods.getStartDate());
                        goods.setEndDate(bindGoods.getEndDate());
                        goods.setItemClsno(bindGoods.getItemClsno());
                        goods.setItemBrandno(bindGoods.getItemBrandno());
                        goods.setPromotionType("BD");
                        goods.setItemDetails(bindGoods.getItemDetails());
                        goods.setIsBind(2);
                        goods.setSalePrice(bindGoods.getSalePrice());
                        goods.setPrice(bindGoods.getPrice());
                        break;
                    }
                }
            }
        }
        return goodses;
    }

    /**
     * Searches the buy-gift list of the parent item for the entry with this goods' item number,
     * and stores that entry's gift and ordered quantities as "gift:ordered"; e.g. 2 and 1 give
     * "2:1". No date check is made, and a goods without a match is returned unchanged.
     */
    public static Goods matchBuyGift(Goods goods){
        List<BGGoods> bgGoodses = Promotion.getMzMap().get(goods.getParentItemNo());
        BGGoods bgGoods;
        if(!ArrayUtil.isEmpty(bgGoodses)){
            for (int i = 0; i < bgGoodses.size(); i++) {
                bgGoods = bgGoodses.get(i);
                if(goods.getItemNo().equals(bgGoods.getItemNo())){
                    goods.setParentItemQty(bgGoods.getGiftQty() + ":"+bgGoods.getOrderedQty());
                    return goods;
                }
            }
        }
        return goods;
    }

}
