/*
 * Logs each broadcast's action and data Uri under the tag PackageReceiver, whatever the action; it
 * stores nothing and sends nothing back.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by the launcher while it runs; logs each package that gets installed.
 */
public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PackageReceiver", intent.getAction() + " " + intent.getData());
    }
}
