// Stand-in for a consent SDK's entry point: no form is required, so the form callback gets a null error.
package consent;

import android.app.Activity;
import android.content.Context;

public class ConsentManager {
    private static final ConsentInformation INFORMATION = new ConsentInformation();

    public interface OnConsentFormDismissed {
        void onDismissed(ConsentError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissed listener) {
        listener.onDismissed(null);
    }
}
