/*
 * Reports whether the device has a usable network, using the application instance as context. On
 * API 23 and above it asks whether the active network is available; below that it returns true if
 * any network reports CONNECTED. A missing application instance or service, no network, or any
 * exception gives false.
 */
package com.bradavia.rnsp.utils.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;

import com.bradavia.rnsp.MyApplication;

public class CheckNet {
    /**
     * 网络是否打开
     */
    public static boolean isNetworkAvailable() {
        try {
            if (MyApplication.instance != null) {
                ConnectivityManager cm = (ConnectivityManager) MyApplication.instance.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // Newer levels check only the single active network; getAllNetworkInfo is used
                    // only below API 23.
                    if (Build.VERSION.SDK_INT >= 23) {
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            if (networkInfo.isAvailable()) {
                                return true;
                            }
                        }
                    } else {
                        NetworkInfo[] info = cm.getAllNetworkInfo();
                        if (info != null) {
                            for (int i = 0; i < info.length; i++) {
                                if (info[i].getState() == State.CONNECTED) {
                                    return true;
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
