/*
 * Turns a parameter map into a form-encoded POST that runs on the io scheduler. The reply body is
 * parsed as a BaseBean with the shared Gson and delivered on the main thread to a DefaultObserver,
 * which sorts success from failure. The network check comes first; when it fails, it reports
 * through onException and makes no request. The two public entry points share post and differ only
 * in whether the stream is tied to an activity's lifecycle.
 */
package com.bradavia.rnsp.request;

import com.bradavia.rnsp.base.BaseBean;
import com.bradavia.rnsp.utils.system.CheckNet;
import com.bradavia.rnsp.utils.system.Tools;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Posts a form to the server off the main thread and hands the answer to the observer on it.
 */
public class OpickLoader {

    /**
     * Bound to the activity's life: an answer that comes after the screen is gone is dropped.
     */
    public static void onPost(RxAppCompatActivity activity, String url, Map<String, String> map, DefaultObserver observer) {
        post(url, map, observer, activity);
    }

    /**
     * For work that must finish although its screen goes, such as sending the cart.
     */
    public static void onPost(String url, Map<String, String> map, DefaultObserver observer) {
        post(url, map, observer, null);
    }

    private static void post(final String url, final Map<String, String> map, DefaultObserver observer, RxAppCompatActivity activity) {
        // With no network, the observer's onException runs at once on the calling thread, and no
        // request is made.
        if (!CheckNet.isNetworkAvailable()) {
            observer.onException(-1, "网络不可用，请检查网络");
            return;
        }
        // fromCallable defers the request until subscribe. Any exception thrown in request reaches
        // the observer's onError, which maps it to onException.
        Observable<BaseBean> observable = Observable.fromCallable(new Callable<BaseBean>() {
            @Override
            public BaseBean call() throws Exception {
                return request(url, map);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (activity != null) {
            observable = observable.compose(activity.<BaseBean>bindToLifecycle());
        }
        observable.subscribe(observer);
    }

    private static BaseBean request(String url, Map<String, String> map) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries with a null value are left out entirely. Keys and values are UTF-8
            // percent-encoded and joined with & in the map's iteration order; for example, a=1 and
            // b=x y give a=1&b=x+y.
            if (entry.getValue() != null) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The timeouts are 10 s to connect and 20 s to read. Reaching either one throws, and the
        // request ends in onError.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // setDoOutput turns the request into a POST that carries the form body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws on an HTTP error status, so such replies also end in onError.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB chunks until read returns no more bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // The whole body is decoded as UTF-8 before Gson maps it onto BaseBean.
        return Tools.getGson().fromJson(body.toString("UTF-8"), BaseBean.class);
    }
}
