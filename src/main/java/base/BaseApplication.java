package base;

import android.app.Application;

/**
 * Base of the app's Application class; MakerApplication adds the ad and lifecycle hooks.
 */
public class BaseApplication extends Application {
}
