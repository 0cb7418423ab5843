package com.bradavia.rnsp;

import android.os.Handler;
import android.os.Looper;

import com.bradavia.rnsp.bean.Admin;
import com.bradavia.rnsp.bean.CommonSetting;
import com.bradavia.rnsp.bean.Goods;
import com.bradavia.rnsp.constant.Constant;
import com.bradavia.rnsp.stub.StubServer;
import com.bradavia.rnsp.utils.system.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test help: the server replacement on the port of R.string.base_url, and waiting for its answers. */
public class Stub {
    public static StubServer server;

    private static volatile int test;

    /**
     * The server at its seed data, the app's shared state empty. An earlier test's screens may still be waiting for
     * answers: those answers are dropped on the main thread, so that they reach no later test.
     */
    public static StubServer start() throws Exception {
        final int mine = ++test;
        final Handler main = new Handler(Looper.getMainLooper());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.from(answer -> main.post(() -> {
            if (test == mine) {
                answer.run();
            }
        })));
        if (server == null) {
            int port = URI.create(MyApplication.instance.getString(R.string.base_url)).getPort();
            server = new StubServer().start(port);
        } else {
            server.reset();
        }
        Constant.getCartGoodsesMap().clear();
        Constant.getCollectItemNo().clear();
        return server;
    }

    /** Signs shop01 in on the server and keeps the account and settings, as the launcher does. */
    public static JsonObject signIn() throws Exception {
        JsonObject answer = post("login", "username=shop01&password=123456");
        JsonObject data = answer.getAsJsonObject("data");
        Constant.setAdmin(Tools.getGson().fromJson(data.get("admin"), Admin.class));
        Constant.setCommonSetting(Tools.getGson().fromJson(data.get("setting"), CommonSetting.class));
        return data;
    }

    /** A direct call to the server, as another client would make it. */
    public static JsonObject post(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.instance.getString(R.string.base_url) + "supplyapp/" + api + ".do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The signed-in user's form fields, for post. */
    public static String auth() {
        return "username=" + Constant.getAdmin().getUsername() + "&token=" + Constant.getAdmin().getToken();
    }

    public static Goods goods(String json) {
        return Tools.getGson().fromJson(json, Goods.class);
    }

    /** Runs the main looper until the condition holds, as answers arrive from other threads. */
    public static void idle(Callable<Boolean> until) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
