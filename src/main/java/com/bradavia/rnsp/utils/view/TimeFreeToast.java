/*
 * Wraps one LENGTH_LONG toast and, on the main looper, shows it again every SHOW_MS while time
 * remains.
 */
package com.bradavia.rnsp.utils.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that stays for the given milliseconds: it is shown again until the time is up.
 */
public class TimeFreeToast {
    private static final int SHOW_MS = 3500;
    private final Toast toast;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TimeFreeToast(Context context, String text, int duration) {
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        this.duration = duration;
    }

    public static TimeFreeToast makeText(Context context, String text, int duration) {
        return new TimeFreeToast(context, text, duration);
    }

    public void show() {
        show(duration);
    }

    private void show(final int left) {
        toast.show();
        // Example: duration 8000 shows at 0, 3500 and 7000 ms, since 4500 left is above 3500 and
        // the next 1000 is not; any duration up to 3500 shows once.
        if (left > SHOW_MS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(left - SHOW_MS);
                }
            }, SHOW_MS);
        }
    }
}
