/*
 * startWatch registers the inner receiver for the close-system-dialogs broadcast on the stored
 * context, and each broadcast's reason extra picks the listener method. The listener may be set
 * before or after startWatch, since it is read on every broadcast.
 */
package homekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports home key presses: the system closes its dialogs with reason "homekey" for a press and
 * "recentapps" for a long press.
 */
public class HomeKeyLocker {
    private final Context context;
    private OnHomePressedListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts before a listener is set, or without a reason, are dropped; other reasons
            // are ignored.
            if (listener == null || reason == null) return;
            if (reason.equals("homekey")) listener.onHomePressed();
            else if (reason.equals("recentapps")) listener.onHomeLongPressed();
        }
    };

    public HomeKeyLocker(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The flag form of registerReceiver exists from API 33; older levels use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }
}
