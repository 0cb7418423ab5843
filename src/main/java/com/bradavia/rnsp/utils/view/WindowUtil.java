package com.bradavia.rnsp.utils.view;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtil {

    /**
     * Dims (below 1) or restores (1) the activity's window, as behind a popup.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
