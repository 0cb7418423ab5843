package com.bradavia.rnsp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement (see StubServer): the balance; settlement of chosen goods with the data's promotions
 * (SD/FS/BD prices, MJ, the user's coupons, buy gifts "mz", full-gift sheets "fullGifts", order-meeting bookings
 * "exchanges"); saving an order; the pay page and the WeChat pay request of an order.
 */
class PayApis {
    static void register(StubServer s) {
        s.api("getAccBranchInfoAmt", (p, user) -> obj("availableAmt", user.get("balance")));
        s.api("getSettlementInfo", (p, user) -> settlement(s, user, lines(s, p.get("items"), true)));
        // Self-purchase orders: the goods at their own prices, no promotions.
        s.api("getSettlementPageInfo", (p, user) -> obj("goodsList", lines(s, p.get("items"), false)));
        // For the goods as now chosen (exchanged units are not bought).
        s.api("getSettlementPromotion", (p, user) -> {
            JsonArray lines = lines(s, p.get("items"), true);
            JsonObject data = obj("buyGifts", buyGifts(s, lines));
            data.add("bfSheets", bfSheets(s, lines));
            return data;
        });
        // The branch's invoice title for ticketType 1 (personal) or 2 (VAT), which saveOrder puts on its orders.
        s.api("saveTicketInvoice", (p, user) -> {
            if (!p.get("ticketType").matches("[12]") || p.get("taxpayer").isEmpty() || "2".equals(p.get("ticketType")) && p.get("taxNumber").isEmpty()) {
                throw new StubServer.Refused("请填写完整的发票信息");
            }
            JsonObject title = obj("taxpayer", new JsonPrimitive(p.get("taxpayer")));
            title.addProperty("taxNumber", p.get("taxNumber"));
            user.add("ticketInvoice" + p.get("ticketType"), title);
            return null;
        });
        s.api("saveOrder", (p, user) -> saveOrder(s, user, p));
        s.api("getPayUrl", (p, user) -> obj("url", new JsonPrimitive(s.base + "supplyapp/pay/index.html?sheetNo="
                + str(OrderApis.order(s, user, p.get("sheetNo")), "sheetNo") + "&payway=" + p.get("payway"))));
        // WeChat's app pay request for an unpaid order; its sign is a stand-in (no WeChat pay service here).
        s.api("getWxPayInfo", (p, user) -> {
            JsonObject order = unpaid(s, user, p.get("sheetNo")), data = s.db.getAsJsonObject("wxPay").deepCopy();
            data.addProperty("prepayId", "wx" + str(order, "sheetNo"));
            data.addProperty("packageValue", "Sign=WXPay");
            data.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", UUID.nameUUIDFromBytes(data.toString().getBytes()).toString().replace("-", ""));
            return data;
        });
        // Alipay's order string for an unpaid order: its online amount with the poundage, the goods named as the subject.
        s.api("getAliPayInfo", (p, user) -> {
            JsonObject order = unpaid(s, user, p.get("sheetNo"));
            return obj("orderInfo", new JsonPrimitive("out_trade_no=" + str(order, "sheetNo") + "&total_amount="
                    + round(order.get("onlinePayAmt").getAsDouble() + order.get("poundage").getAsDouble()) + "&subject=" + URLEncoder.encode(p.get("body"), StandardCharsets.UTF_8)));
        });
    }

    private static JsonObject unpaid(StubServer s, JsonObject user, String sheetNo) {
        JsonObject order = OrderApis.order(s, user, sheetNo);
        if (!"待付款".equals(str(order, "orderStatus"))) {
            throw new StubServer.Refused("订单无需支付");
        }
        return order;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static double num(Map<String, String> p, String key) {
        return p.get(key) == null || p.get(key).isEmpty() ? 0 : Double.parseDouble(p.get(key));
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static JsonArray promotion(StubServer s, String kind) {
        return s.db.getAsJsonObject("promotion").getAsJsonArray(kind);
    }

    /** The user's entries of a db list (coupons, exchanges). */
    private static JsonArray mine(StubServer s, JsonObject user, String key) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.list(s.db, key)) {
            if (e.getAsJsonObject().get("username").equals(user.get("username"))) {
                mine.add(e);
            }
        }
        return mine;
    }

    /** The goods with the quantity; with promo at the price of its SD, FS or BD promotion (the last wins). */
    private static JsonObject line(StubServer s, String itemNo, int qty, boolean promo) {
        JsonObject goods = CartApis.goods(s, itemNo).deepCopy();
        goods.addProperty("realQty", qty);
        for (String kind : promo ? new String[]{"sd", "fs", "bd"} : new String[0]) {
            for (JsonElement e : promotion(s, kind)) {
                JsonObject pr = e.getAsJsonObject();
                if (str(pr, "itemNo").equals(itemNo)) {
                    for (String key : new String[]{"price", "salePrice", "itemDetails", "promotionSheetNo"}) {
                        goods.add(key, pr.has(key) ? pr.get(key) : key.equals("promotionSheetNo") ? pr.get("sheetNo") : goods.get(key));
                    }
                    goods.addProperty("promotionType", kind.toUpperCase());
                }
            }
        }
        return goods;
    }

    /** Priced lines of the items (itemNo, realQty, exchangeCount) the app sends. */
    private static JsonArray lines(StubServer s, String items, boolean promo) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : new JsonParser().parse(items).getAsJsonArray()) {
            JsonObject line = line(s, str(e.getAsJsonObject(), "itemNo"), num(e.getAsJsonObject(), "realQty"), promo);
            line.addProperty("exchangeCount", num(e.getAsJsonObject(), "exchangeCount"));
            lines.add(line);
        }
        return lines;
    }

    private static int paidQty(JsonElement line) {
        return num(line.getAsJsonObject(), "realQty") - num(line.getAsJsonObject(), "exchangeCount");
    }

    private static Object settlement(StubServer s, JsonObject user, JsonArray lines) {
        JsonObject data = obj("goodsList", lines);
        JsonArray exchanges = new JsonArray(), mjs = new JsonArray();
        for (JsonElement e : mine(s, user, "exchanges")) {
            for (JsonElement l : lines) {
                if (e.getAsJsonObject().get("itemNo").equals(l.getAsJsonObject().get("itemNo")) && num(e.getAsJsonObject(), "qty") > 0) {
                    exchanges.add(e);
                }
            }
        }
        // The MJ sheets whose filter (0 all, 1 class, 2 brand, 3 item) takes in one of the goods.
        String[] fields = {"", "itemClsno", "itemBrandno", "itemNo"};
        for (JsonElement m : promotion(s, "mj")) {
            JsonObject mj = m.getAsJsonObject();
            String field = fields[num(mj, "filterType")];
            boolean hit = false;
            for (JsonElement l : lines) {
                hit |= field.isEmpty() || l.getAsJsonObject().has(field) && ("," + str(mj, "filterValue") + ",").contains("," + str(l.getAsJsonObject(), field) + ",");
            }
            if (hit) {
                JsonObject sheet = obj("promotionSheetNo", mj.get("sheetNo"));
                sheet.add("reachVal", mj.get("reachVal"));
                sheet.add("bonousAmt", mj.get("subMoney"));
                mjs.add(sheet);
            }
        }
        data.add("coupons", mine(s, user, "coupons"));
        data.add("exchanges", exchanges);
        data.add("mjs", mjs);
        data.add("bfSheets", bfSheets(s, lines));
        return data;
    }

    /** giftQty of the gift item for each full buyQty bought of its parent item. */
    private static JsonArray buyGifts(StubServer s, JsonArray lines) {
        JsonArray gifts = new JsonArray();
        for (JsonElement e : promotion(s, "mz")) {
            JsonObject bg = e.getAsJsonObject();
            int bought = 0;
            for (JsonElement l : lines) {
                bought += bg.get("parentItemNo").equals(l.getAsJsonObject().get("itemNo")) ? paidQty(l) : 0;
            }
            int qty = bought / num(bg, "buyQty") * num(bg, "giftQty");
            if (qty > 0) {
                JsonObject gift = line(s, str(bg, "itemNo"), qty, false);
                gift.addProperty("giftFlag", 1);
                gift.add("parentItemNo", bg.get("parentItemNo"));
                gifts.add(gift);
            }
        }
        return gifts;
    }

    /** The full-gift sheets the paid money reaches, with their gifts (giftFlag 2, 3 for a first-purchase "SZ" sheet). */
    private static JsonArray bfSheets(StubServer s, JsonArray lines) {
        double paid = 0;
        for (JsonElement l : lines) {
            paid += l.getAsJsonObject().get("price").getAsDouble() * paidQty(l);
        }
        JsonArray sheets = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("fullGifts")) {
            JsonObject sheet = e.getAsJsonObject().deepCopy();
            sheet.add("giftGoods", new JsonArray());
            for (JsonElement g : sheet.getAsJsonArray("gifts")) {
                JsonObject gift = line(s, str(g.getAsJsonObject(), "itemNo"), num(g.getAsJsonObject(), "qty"), false);
                gift.addProperty("giftFlag", "SZ".equals(str(sheet, "promotionType")) ? 3 : 2);
                gift.add("promotionSheetNo", sheet.get("sheetNo"));
                sheet.getAsJsonArray("giftGoods").add(gift);
            }
            if (sheet.get("reachVal").getAsDouble() <= round(paid)) {
                sheets.add(sheet);
            }
        }
        return sheets;
    }

    /** An order line in the seed orders' shape; itemType "2" is free (a gift, or booked at an order meeting). */
    private static JsonObject detail(JsonObject goods, boolean free) {
        JsonObject d = new JsonObject();
        double price = goods.get("price").getAsDouble(), qty = num(goods, "realQty");
        for (String key : new String[]{"itemNo", "itemName", "itemSize", "parentItemNo"}) {
            d.add(key, goods.get(key));
        }
        d.addProperty("price", String.valueOf(price));
        d.add("oldPrice", goods.get("salePrice"));
        d.addProperty("itemQty", qty);
        d.addProperty("yhQty", String.valueOf(qty));
        d.addProperty("subAmt", String.valueOf(free ? 0.0 : round(price * qty)));
        d.addProperty("itemType", free ? "2" : "0");
        d.addProperty("isBind", goods.has("itemDetails") ? "1" : "0");
        return d;
    }

    /**
     * A new order of the data's lines at the server's prices, less the MJ sheet and the coupon (used up) the money
     * reaches; it must come to the app's realPayAmt. Stored value comes off the balance and may not pass it.
     * With an invoice (ticketType 1 or 2) it carries the branch's title of that type as ticketInvoices.
     */
    private static Object saveOrder(StubServer s, JsonObject user, Map<String, String> p) {
        JsonArray details = new JsonArray();
        double should = 0, mjAmt = 0, couponsAmt = 0;
        for (JsonElement e : new JsonParser().parse(p.get("data")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            boolean gift = num(item, "giftFlag") != 0;
            JsonObject goods = line(s, str(item, "itemNo"), num(item, "realQty"), !gift && !"2".equals(p.get("stockType")));
            should += gift ? 0 : goods.get("price").getAsDouble() * num(item, "realQty");
            goods.add("parentItemNo", item.get("parentItemNo"));
            details.add(detail(goods, gift));
        }
        should = round(should);
        // Units booked at an order meeting come off the booking (once the order is accepted), free in this order.
        JsonArray takes = new JsonArray();
        for (JsonElement e : new JsonParser().parse(p.get("orderMeetingData")).getAsJsonArray()) {
            JsonObject take = e.getAsJsonObject();
            for (JsonElement b : mine(s, user, "exchanges")) {
                if (b.getAsJsonObject().get("sheetNo").equals(take.get("sheetNo")) && b.getAsJsonObject().get("itemNo").equals(take.get("itemNo"))) {
                    if (num(b.getAsJsonObject(), "qty") < num(take, "qty")) {
                        throw new StubServer.Refused("兑换数量超过订货会剩余数量");
                    }
                    take.add("booked", b);
                    takes.add(take);
                    details.add(detail(line(s, str(take, "itemNo"), num(take, "qty"), false), true));
                }
            }
        }
        for (JsonElement m : promotion(s, "mj")) {
            if (str(m.getAsJsonObject(), "sheetNo").equals(p.get("mjSheetNo")) && should >= m.getAsJsonObject().get("reachVal").getAsDouble()) {
                mjAmt = m.getAsJsonObject().get("subMoney").getAsDouble();
            }
        }
        JsonElement coupon = null;
        for (JsonElement c : mine(s, user, "coupons")) {
            if (str(c.getAsJsonObject(), "couponsNo").equals(p.get("couponsNo")) && should >= c.getAsJsonObject().get("limitAmt").getAsDouble()) {
                couponsAmt = Math.min(c.getAsJsonObject().get("subAmt").getAsDouble(), round(should - mjAmt));
                coupon = c;
            }
        }
        double realPayAmt = Math.max(0, round(should - mjAmt - couponsAmt)), czPayAmt = num(p, "czPayAmtString");
        if (realPayAmt != num(p, "realPayAmt")) {
            throw new StubServer.Refused("订单金额有误，请重新结算");
        }
        if (czPayAmt > user.get("balance").getAsDouble()) {
            throw new StubServer.Refused("余额不足");
        }
        user.addProperty("balance", round(user.get("balance").getAsDouble() - czPayAmt));
        s.db.getAsJsonArray("coupons").remove(coupon);
        for (JsonElement take : takes) {
            JsonObject booked = take.getAsJsonObject().getAsJsonObject("booked");
            booked.addProperty("qty", num(booked, "qty") - num(take.getAsJsonObject(), "qty"));
        }
        JsonArray orders = s.list(s.db, "orders");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject order = obj("username", user.get("username"));
        order.addProperty("sheetNo", p.get("transNo") + now.substring(0, 10).replace("-", "") + String.format("%03d", orders.size() + 1));
        order.addProperty("orderStatus", num(p, "onlinePayAmtString") > 0 ? "待付款" : "待发货");
        order.addProperty("createDate", now);
        for (String key : new String[]{"payWay", "onlinePayway", "stockType", "ticketType", "memo", "couponsNo", "mjSheetNo"}) {
            order.addProperty(key, p.get(key));
        }
        double[] amounts = {should, realPayAmt, round(realPayAmt + num(p, "poundage")), num(p, "poundage"), mjAmt, couponsAmt, czPayAmt,
                num(p, "onlinePayAmtString"), num(p, "codPayAmtString")};
        String[] names = {"shouldPayAmt", "realPayAmt", "doAmt", "poundage", "mjAmt", "couponsAmt", "czPayAmt", "onlinePayAmt", "codPayAmt"};
        for (int i = 0; i < names.length; i++) {
            order.addProperty(names[i], amounts[i]);
        }
        order.add("orderDetails", details);
        if (user.has("ticketInvoice" + p.get("ticketType"))) {
            order.add("ticketInvoices", user.get("ticketInvoice" + p.get("ticketType")));
        }
        if (coupon != null) {
            order.add("coupon", coupon);
        }
        JsonObject flow = obj("createDate", new JsonPrimitive(now));
        flow.addProperty("content", "订单已提交");
        order.add("flows", new JsonArray());
        order.getAsJsonArray("flows").add(flow);
        orders.add(order);
        return obj("sheetNo", order.get("sheetNo"));
    }
}
