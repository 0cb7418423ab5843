package com.bradavia.rnsp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the server replacement (see StubServer): the signed-in user's orders (db "orders", each with its
 * orderDetails and its flows, the status history), and the stand-in of the online pay page.
 */
class OrderApis {
    static void register(StubServer s) {
        s.api("getOrderFlow", (p, user) -> s.list(order(s, user, p.get("sheetNo")), "flows"));
        // The order's header with its lines (and ticketInvoices where it has an invoice).
        s.api("getOrderDetail", (p, user) -> order(s, user, p.get("sheetNo")));
        // A cancelled order gives back what saveOrder took from the branch: its stored value and its coupon.
        s.api("cancelOrder", (p, user) -> {
            JsonObject order = order(s, user, p.get("sheetNo"));
            change(s, order, "已取消", "取消");
            double czPayAmt = order.has("czPayAmt") ? order.get("czPayAmt").getAsDouble() : 0;
            user.addProperty("balance", PayApis.round(user.get("balance").getAsDouble() + czPayAmt));
            if (order.has("coupon")) {
                s.list(s.db, "coupons").add(order.remove("coupon"));
            }
            return null;
        });
        s.api("submitReceiveOrder", (p, user) -> change(s, order(s, user, p.get("sheetNo")), "已收货", "确认收货"));
        // The bought lines of the order, for the app to put in the cart again; gifts came with the order.
        s.api("againOrder", (p, user) -> {
            JsonArray lines = new JsonArray();
            for (JsonElement line : order(s, user, p.get("yhSheetNo")).getAsJsonArray("orderDetails")) {
                if (!"2".equals(line.getAsJsonObject().get("itemType").getAsString())) {
                    lines.add(line);
                }
            }
            return lines;
        });
        // No payment service is rebuilt here: the page pays nothing and hands back to the app.
        s.page("/supplyapp/pay/index.html", (p, user) -> "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<h3>支付替代页</h3><p>订单 " + p.get("sheetNo") + "，支付方式 " + p.get("payway") + "</p>"
                + "<p>这是服务端替代程序的页面，不连接任何支付服务，不会扣款。</p>"
                + "<button onclick=\"jsObj.toActivity(true)\">返回首页</button> "
                + "<button onclick=\"jsObj.toActivity(false)\">查看订单</button></body></html>");
    }

    /** The user's own order of that number. */
    static JsonObject order(StubServer s, JsonObject user, String sheetNo) {
        for (JsonElement o : s.list(s.db, "orders")) {
            JsonObject order = o.getAsJsonObject();
            if (order.get("sheetNo").getAsString().equals(sheetNo)
                    && order.get("username").getAsString().equals(user.get("username").getAsString())) {
                return order;
            }
        }
        throw new StubServer.Refused("订单不存在");
    }

    /** A cancelled or received order changes no more; each change goes into the order's flows. */
    private static Object change(StubServer s, JsonObject order, String state, String action) {
        String now = order.get("orderStatus").getAsString();
        if (now.equals("已取消") || now.equals("已收货")) {
            throw new StubServer.Refused("订单" + now + "，不能" + action);
        }
        order.addProperty("orderStatus", state);
        JsonObject flow = new JsonObject();
        flow.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        flow.addProperty("content", "订单" + state);
        s.list(order, "flows").add(flow);
        return null;
    }
}
