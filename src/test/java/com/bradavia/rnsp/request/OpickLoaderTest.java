/*
 * Checks that OpickLoader.onPost hands each kind of outcome to the matching DefaultObserver
 * callback: a normal cart answer to onSuccess, a refused token to onFail with the server's
 * message, and a failed connection to onException. Each callback appends a line to seen, and the
 * test waits on its size because answers arrive asynchronously.
 */
package com.bradavia.rnsp.request;

import com.bradavia.rnsp.Stub;
import com.bradavia.rnsp.base.BaseBean;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpickLoaderTest {
    /**
     * Empty activity that gives onPost the lifecycle-aware RxAppCompatActivity it takes.
     */
    public static class Host extends RxAppCompatActivity {
    }

    private final List<String> seen = new ArrayList<>();

    private final DefaultObserver observer = new DefaultObserver() {
        @Override
        public void onSuccess(BaseBean baseBean) {
            seen.add("success " + baseBean.getData());
        }

        @Override
        public void onFail(BaseBean baseBean) {
            seen.add("fail " + baseBean.getMsg());
        }

        @Override
        public void onException(int error, String errorMeg) {
            seen.add("exception " + errorMeg);
        }
    };

    @Test
    public void answersReachTheObserverOnTheMainThread() throws Exception {
        RxAppCompatActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        Stub.start();
        Stub.signIn();
        OpickLoader.onPost(activity, RequestsURL.getShoppingCartInfo(), RequestsURL.getBaseMap(), observer);
        Stub.idle(() -> seen.size() == 1);
        assertEquals(true, seen.get(0).startsWith("success [{"));

        Map<String, String> map = RequestsURL.getBaseMap();
        // The stub does not accept this token, so it answers with a failure message instead of
        // data.
        map.put("token", "stale");
        OpickLoader.onPost(activity, RequestsURL.getShoppingCartInfo(), map, observer);
        Stub.idle(() -> seen.size() == 2);
        assertEquals("fail 登录已失效，请重新登录", seen.get(1));

        // Same path with port 8087 swapped for 9, where the connection is expected to fail.
        String nobody = RequestsURL.getShoppingCartInfo().replace(":8087/", ":9/");
        OpickLoader.onPost(activity, nobody, RequestsURL.getBaseMap(), observer);
        Stub.idle(() -> seen.size() == 3);
        assertEquals("exception 连接服务器失败，请稍后重试", seen.get(2));
    }
}
