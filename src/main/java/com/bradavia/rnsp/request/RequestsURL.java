/*
 * Builds every endpoint address from the base address in the string resources plus a fixed path.
 * Also supplies the parameter map each request starts from: the platform plus the signed-in
 * admin's identity and token. Each call reads the resource and the admin again, so a changed
 * sign-in shows up in the next map. Callers add their own parameters to the returned map.
 */
package com.bradavia.rnsp.request;

import com.bradavia.rnsp.MyApplication;
import com.bradavia.rnsp.R;
import com.bradavia.rnsp.constant.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's addresses. The base address is the one setting R.string.base_url.
 */
public class RequestsURL {

    public static String getBaseUrl() {
        // Reads through the application instance, so MyApplication.instance must be set before any
        // address is built.
        return MyApplication.instance.getString(R.string.base_url);
    }

    /**
     * A new parameter map that already names the signed-in branch.
     */
    public static Map<String, String> getBaseMap() {
        // A fresh map on each call, so callers may add to it without affecting other requests.
        Map<String, String> map = new HashMap<>();
        map.put("platform", "1");
        // Every value comes from Constant.getAdmin(). A null value stays in the map, and
        // OpickLoader skips it when it builds the form.
        map.put("username", Constant.getAdmin().getUsername());
        map.put("token", Constant.getAdmin().getToken());
        map.put("branchNo", Constant.getAdmin().getBranchNo());
        map.put("dbBranchNo", Constant.getAdmin().getDbBranchNo());
        return map;
    }

    private static String api(String name) {
        // No slash is added between the parts, so the base must end with one. For example, a base
        // ending in a slash plus login gives base, then supplyapp/login.do.
        return getBaseUrl() + "supplyapp/" + name + ".do";
    }

    /**
     * Each method below maps one server action to its address. None of them takes arguments;
     * request data goes in the map.
     */
    public static String login() { return api("login"); }
    public static String searchCollectByBranch() { return api("searchCollectByBranch"); }
    public static String getShoppingCartInfo() { return api("getShoppingCartInfo"); }
    public static String updateShoppingCart() { return api("updateShoppingCart"); }
    public static String getVersion() { return api("getVersion"); }
    public static String searchSignIn() { return api("searchSignIn"); }
    public static String findIndexNotice() { return api("findIndexNotice"); }
    public static String getNoticeList() { return api("getNoticeList"); }
    public static String updateNoticeState() { return api("updateNoticeState"); }
    public static String getCount() { return api("getCount"); }
    public static String getAllPromotion() { return api("getAllPromotion"); }
    public static String changePassword() { return api("changePassword"); }
    public static String searchGoods() { return api("searchGoods"); }
    public static String itemSearch() { return api("itemSearch"); }
    public static String supplyCollect() { return api("supplyCollect"); }
    public static String searchSalesVolume() { return api("searchSalesVolume"); }
    public static String getOrderFlow() { return api("getOrderFlow"); }
    public static String getOrderDetail() { return api("getOrderDetail"); }
    public static String cancelOrder() { return api("cancelOrder"); }
    public static String submitReceiveOrder() { return api("submitReceiveOrder"); }
    public static String againOrder() { return api("againOrder"); }
    public static String addItemToCar() { return api("addItemToCar"); }
    public static String getAccBranchInfoAmt() { return api("getAccBranchInfoAmt"); }
    public static String getSettlementInfo() { return api("getSettlementInfo"); }
    public static String getSettlementPageInfo() { return api("getSettlementPageInfo"); }
    public static String getSettlementPromotion() { return api("getSettlementPromotion"); }
    public static String saveOrder() { return api("saveOrder"); }
    public static String deleteShoppingCart() { return api("deleteShoppingCart"); }
    public static String getPayUrl() { return api("getPayUrl"); }
    public static String getWxPayInfo() { return api("getWxPayInfo"); }
    public static String getAliPayInfo() { return api("getAliPayInfo"); }
    public static String saveTicketInvoice() { return api("saveTicketInvoice"); }
}
