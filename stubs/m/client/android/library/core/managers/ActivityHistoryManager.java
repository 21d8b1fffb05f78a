/*
 * Stand-in for the hybrid web-app framework that loads this plug-in: plain, with only what the plug-in calls.
 */
package m.client.android.library.core.managers;

import java.util.ArrayList;

import m.client.android.library.core.view.AbstractActivity;

public class ActivityHistoryManager {
    private static ActivityHistoryManager instance = null;
    private final ArrayList<AbstractActivity> activities = new ArrayList<AbstractActivity>();

    public static ActivityHistoryManager getInstance() {
        if (instance == null) {
            instance = new ActivityHistoryManager();
        }
        return instance;
    }

    public void addActivity(AbstractActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(AbstractActivity activity) {
        activities.remove(activity);
    }

    /**
     * The newest activity still alive, null when there is none.
     */
    public AbstractActivity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
