/*
 * A process-wide list of live activities kept in one static instance, with every method holding
 * its lock. Adding ignores an activity that is already listed, removing drops it, and lookup scans
 * from the newest end.
 */
package common.util.app.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive in this process, oldest first. MyApplication adds each one when it is
 * created and removes it when it is destroyed.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // The contains check keeps a second create callback for the same activity from adding a
        // duplicate entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The newest live activity of exactly this class, or null.
     */
    public synchronized Activity findActivity(Class<? extends Activity> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // The classes are compared exactly, so an instance of a subclass of cls is never
            // returned.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }
}
