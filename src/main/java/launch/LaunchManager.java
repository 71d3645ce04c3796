/*
 * init logs, at info level, the activity's class name relative to the app package; it changes no
 * state.
 */
package launch;

import android.app.Activity;
import android.util.Log;

/**
 * Start-up hook of the launcher screen; it only records the launch.
 */
public class LaunchManager {
    private final Activity activity;

    public LaunchManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        Log.i("LaunchManager", "launched " + activity.getLocalClassName());
    }
}
