package com.bradavia.rnsp.constant;

import com.bradavia.rnsp.bean.Admin;
import com.bradavia.rnsp.bean.CommonSetting;
import com.bradavia.rnsp.bean.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the signed-in branch holds while the app runs: its account, its settings, its cart lines
 * by source number and the item numbers it has collected.
 */
public class Constant {
    private static Admin admin = new Admin();
    private static CommonSetting commonSetting = new CommonSetting();
    private static final Map<String, List<Goods>> cartGoodsesMap = new HashMap<>();
    private static final List<String> collectItemNo = new ArrayList<>();

    public static Admin getAdmin() { return admin; }
    public static void setAdmin(Admin admin) { Constant.admin = admin; }
    public static CommonSetting getCommonSetting() { return commonSetting; }
    public static void setCommonSetting(CommonSetting commonSetting) { Constant.commonSetting = commonSetting; }
    public static Map<String, List<Goods>> getCartGoodsesMap() { return cartGoodsesMap; }
    public static List<String> getCollectItemNo() { return collectItemNo; }
}
