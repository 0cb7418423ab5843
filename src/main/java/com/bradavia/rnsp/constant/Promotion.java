/*
 * Static store for the current rule sets: a list of ZK, a list of MJGoods, maps of SDGoods and
 * FSGoods, three maps of BGGoods lists, and the bdGoodses list. Each setter keeps the caller's
 * collection itself rather than a copy, so later changes the caller makes show here. Getters hand
 * out the live collections. Nothing here synchronizes, so setting and reading from different
 * threads need ordering from outside.
 */
package com.bradavia.rnsp.constant;

import com.bradavia.rnsp.bean.BGGoods;
import com.bradavia.rnsp.bean.FSGoods;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.bean.MJGoods;
import com.bradavia.rnsp.bean.SDGoods;
import com.bradavia.rnsp.bean.ZK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The promotions the server runs now. MatchGoods reads them without null checks, so a missing
 * set is kept as an empty one.
 */
public class Promotion {
    /**
     * Every field starts as an empty collection, so reads before any setter runs already see
     * something safe to iterate.
     */
    private static List<ZK> zks = new ArrayList<>();
    /**
     * Despite its name, this is an ArrayList of MJGoods with no key, so finding an entry means
     * scanning it.
     */
    private static ArrayList<MJGoods> mjMap = new ArrayList<>();
    private static Map<String, SDGoods> sdMap = new HashMap<>();
    private static Map<String, FSGoods> fsMap = new HashMap<>();
    //买赠,按商品编号
    private static Map<String, List<BGGoods>> mzMap = new HashMap<>();
    //买赠,按品牌编号
    private static Map<String, List<BGGoods>> ppMap = new HashMap<>();
    //买赠,按类别编号
    private static Map<String, List<BGGoods>> clsMap = new HashMap<>();
    //组合促销商品
    private static List<Goods> bdGoodses = new ArrayList<>();

    public static List<ZK> getZks() { return zks; }
    /**
     * For example, setZks(null) installs a new empty list, so getZks().size() is 0 instead of
     * throwing.
     */
    public static void setZks(List<ZK> zks) { Promotion.zks = zks == null ? new ArrayList<ZK>() : zks; }
    public static ArrayList<MJGoods> getMjMap() { return mjMap; }
    public static void setMjMap(ArrayList<MJGoods> mjMap) { Promotion.mjMap = mjMap == null ? new ArrayList<MJGoods>() : mjMap; }
    public static Map<String, SDGoods> getSDMap() { return sdMap; }
    public static void setSDMap(Map<String, SDGoods> sdMap) { Promotion.sdMap = sdMap == null ? new HashMap<String, SDGoods>() : sdMap; }
    public static Map<String, FSGoods> getFSMap() { return fsMap; }
    public static void setFSMap(Map<String, FSGoods> fsMap) { Promotion.fsMap = fsMap == null ? new HashMap<String, FSGoods>() : fsMap; }
    public static Map<String, List<BGGoods>> getMzMap() { return mzMap; }
    public static void setMzMap(Map<String, List<BGGoods>> mzMap) { Promotion.mzMap = mzMap == null ? new HashMap<String, List<BGGoods>>() : mzMap; }
    public static Map<String, List<BGGoods>> getPpMap() { return ppMap; }
    public static void setPpMap(Map<String, List<BGGoods>> ppMap) { Promotion.ppMap = ppMap == null ? new HashMap<String, List<BGGoods>>() : ppMap; }
    public static Map<String, List<BGGoods>> getClsMap() { return clsMap; }
    public static void setClsMap(Map<String, List<BGGoods>> clsMap) { Promotion.clsMap = clsMap == null ? new HashMap<String, List<BGGoods>>() : clsMap; }
    public static List<Goods> getBDGoodses() { return bdGoodses; }
    public static void setBDGoodses(List<Goods> bdGoodses) { Promotion.bdGoodses = bdGoodses == null ? new ArrayList<Goods>() : bdGoodses; }
}
