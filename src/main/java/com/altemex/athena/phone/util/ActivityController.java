/*
 * A static list of activities that BaseActivity adds in onCreate and removes in onDestroy.
 * finishAll finishes every listed activity that is not already finishing, then empties the list.
 */
package com.altemex.athena.phone.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that all can be finished at once.
 */
public class ActivityController {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Loops over a copy so that removals made while finishing cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied at once; the later removeActivity calls from onDestroy then find nothing to
        // remove.
        activities.clear();
    }
}
