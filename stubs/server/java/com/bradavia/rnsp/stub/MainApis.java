package com.bradavia.rnsp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Part of the server replacement (see StubServer): the main screen's sign-in, version, notices, promotions and goods. */
class MainApis {

    static void register(StubServer s) {
        s.api("searchCollectByBranch", (p, user) -> s.list(user, "collects"));
        s.api("getVersion", (p, user) -> s.db.get("version"));
        // One sign-in a day: the first answers its message, later ones answer nothing.
        s.api("searchSignIn", (p, user) -> {
            JsonArray dates = s.list(user, "signDates");
            JsonPrimitive today = new JsonPrimitive(LocalDate.now().toString());
            if (dates.contains(today)) {
                return null;
            }
            dates.add(today);
            return "签到成功,已累计签到" + dates.size() + "天";
        });
        // The first home notice not read yet, and the real-time notices not sent yet (now sent).
        s.api("findIndexNotice", (p, user) -> {
            JsonObject data = new JsonObject();
            JsonArray msgList = new JsonArray();
            JsonArray read = s.list(user, "readNotices"), pushed = s.list(user, "pushedNotices");
            for (JsonElement n : s.db.getAsJsonArray("notices")) {
                JsonElement no = n.getAsJsonObject().get("noticeNo");
                boolean home = "0".equals(n.getAsJsonObject().get("noticeType").getAsString());
                if (home && !read.contains(no) && !data.has("notice")) {
                    data.add("notice", n);
                } else if (!home && !pushed.contains(no)) {
                    pushed.add(no);
                    msgList.add(n);
                }
            }
            data.add("msgList", msgList);
            return data;
        });
        s.api("getNoticeList", (p, user) -> {
            List<JsonElement> notices = new ArrayList<>();
            s.db.getAsJsonArray("notices").forEach(notices::add);
            notices.sort((a, b) -> b.getAsJsonObject().get("createDate").getAsString()
                    .compareTo(a.getAsJsonObject().get("createDate").getAsString()));
            return notices;
        });
        s.api("updateNoticeState", (p, user) -> {
            JsonPrimitive no = new JsonPrimitive(p.get("noticeNo"));
            if ("1".equals(p.get("state")) && !s.list(user, "readNotices").contains(no)) {
                s.list(user, "readNotices").add(no);
            }
            return unread(s, user);
        });
        s.api("getCount", (p, user) -> unread(s, user));
        s.api("getAllPromotion", (p, user) -> s.db.get("promotion"));
        s.api("changePassword", (p, user) -> {
            if (!user.get("password").getAsString().equals(p.get("oldPassword"))) {
                throw new StubServer.Refused("原密码错误");
            }
            user.addProperty("password", p.get("newPassword"));
            return null;
        });
        // The goods on sale; the variants of a multi-spec goods are listed under it, not here.
        s.api("searchGoods", (p, user) -> {
            JsonArray goods = new JsonArray();
            for (JsonElement g : s.db.getAsJsonArray("goods")) {
                if (!g.getAsJsonObject().has("variantOf")) {
                    goods.add(g);
                }
            }
            return goods;
        });
        // A stand-in of the new version's package: its bytes name the version.
        s.page("/download/rnsp.apk", (p, user) -> ("rnsp " + s.db.getAsJsonObject("version").get("version").getAsString())
                .getBytes(StandardCharsets.UTF_8));
    }

    private static int unread(StubServer s, JsonObject user) {
        int count = 0;
        for (JsonElement n : s.db.getAsJsonArray("notices")) {
            count += s.list(user, "readNotices").contains(n.getAsJsonObject().get("noticeNo")) ? 0 : 1;
        }
        return count;
    }
}
