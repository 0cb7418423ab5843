package com.bradavia.rnsp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Part of the server replacement (see StubServer): goods lookups, the branch's collection, sales and the goods page. */
class GoodsApis {
    static void register(StubServer s) {
        // By itemNo alone: that goods (none if unknown). With itemName: the variants listed under
        // that multi-spec goods ("variantOf") with that name.
        s.api("itemSearch", (p, user) -> {
            JsonArray found = new JsonArray();
            for (JsonElement g : s.db.getAsJsonArray("goods")) {
                JsonObject goods = g.getAsJsonObject();
                boolean hit = p.containsKey("itemName")
                        ? goods.has("variantOf") && goods.get("variantOf").getAsString().equals(p.get("itemNo"))
                          && goods.get("itemName").getAsString().equals(p.get("itemName"))
                        : goods.get("itemNo").getAsString().equals(p.get("itemNo"));
                if (hit) {
                    found.add(goods);
                }
            }
            return found;
        });
        // collectState 1 adds the goods to the branch's collection, 0 takes it off.
        s.api("supplyCollect", (p, user) -> {
            JsonPrimitive itemNo = new JsonPrimitive(CartApis.goods(s, p.get("itemNo")).get("itemNo").getAsString());
            JsonArray collects = s.list(user, "collects");
            collects.remove(itemNo);
            if ("1".equals(p.get("collectState"))) {
                collects.add(itemNo);
            }
            return null;
        });
        // The goods' sales as text, null when it has none.
        s.api("searchSalesVolume", (p, user) -> CartApis.goods(s, p.get("itemNo")).get("salesVolume"));
        // The picture-and-text page of a known goods; unknown goods answer 404.
        s.page("/supplyapp/b2bGoodsDetails/index.html", (p, user) -> {
            for (JsonElement g : s.db.getAsJsonArray("goods")) {
                JsonObject goods = g.getAsJsonObject();
                if (goods.get("itemNo").getAsString().equals(p.get("itemNo"))) {
                    return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + goods.get("itemName").getAsString()
                            + "</h3><p>" + goods.get("itemSize").getAsString() + "</p></body></html>";
                }
            }
            return null;
        });
    }
}
