package com.bradavia.rnsp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Part of the server replacement (see StubServer): the branch's cart, lines of itemNo, sourceNo and realQty. */
class CartApis {

    static void register(StubServer s) {
        // The cart's lines with the goods' own fields, as the app keeps them.
        s.api("getShoppingCartInfo", (p, user) -> {
            JsonArray lines = new JsonArray();
            for (JsonElement line : s.list(user, "cart")) {
                JsonObject goods = goods(s, line.getAsJsonObject().get("itemNo").getAsString()).deepCopy();
                goods.add("realQty", line.getAsJsonObject().get("realQty"));
                lines.add(goods);
            }
            return lines;
        });
        // Sets each line's quantity; 0 takes the line off.
        s.api("updateShoppingCart", (p, user) -> {
            for (JsonElement item : new JsonParser().parse(p.get("items")).getAsJsonArray()) {
                JsonObject it = item.getAsJsonObject();
                put(s, user, it.get("itemNo").getAsString(), it.get("realQty").getAsInt(), false);
            }
            return null;
        });
        // Adds the quantities to what the cart holds.
        s.api("addItemToCar", (p, user) -> {
            for (JsonElement item : new JsonParser().parse(p.get("items")).getAsJsonArray()) {
                JsonObject it = item.getAsJsonObject();
                put(s, user, it.get("itemNo").getAsString(), it.get("realQty").getAsInt(), true);
            }
            return null;
        });
        s.api("deleteShoppingCart", (p, user) -> {
            for (String itemNo : p.get("itemNos").split(",")) {
                put(s, user, itemNo, 0, false);
            }
            return null;
        });
    }

    static JsonObject goods(StubServer s, String itemNo) {
        for (JsonElement g : s.db.getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("itemNo").getAsString().equals(itemNo)) {
                return g.getAsJsonObject();
            }
        }
        throw new StubServer.Refused("商品不存在: " + itemNo);
    }

    static void put(StubServer s, JsonObject user, String itemNo, int qty, boolean add) {
        JsonObject goods = goods(s, itemNo);
        JsonArray cart = s.list(user, "cart");
        for (JsonElement line : cart) {
            JsonObject l = line.getAsJsonObject();
            if (l.get("itemNo").getAsString().equals(itemNo)) {
                qty += add ? l.get("realQty").getAsInt() : 0;
                if (qty > 0) {
                    l.addProperty("realQty", qty);
                } else {
                    cart.remove(line);
                }
                return;
            }
        }
        if (qty > 0) {
            JsonObject line = new JsonObject();
            line.addProperty("itemNo", itemNo);
            line.add("sourceNo", goods.get("sourceNo"));
            line.addProperty("realQty", qty);
            cart.add(line);
        }
    }
}
