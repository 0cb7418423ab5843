/*
 * Holds one lazily created instance whose list tracks activities through addActivity and
 * removeActivity. AppExit finishes each tracked activity while iterating a copy, so removals made
 * meanwhile do not disturb the loop, then empties the list.
 */
package com.bradavia.rnsp.utils.system;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that leaving the app can finish them all.
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager instance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void AppExit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
