/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.bradavia.rnsp.utils.view;

import android.widget.Toast;

import com.bradavia.rnsp.MyApplication;

public class ToastUtils {

    public static void showToast(String message) {
        Toast.makeText(MyApplication.instance, message, Toast.LENGTH_SHORT).show();
    }
}
