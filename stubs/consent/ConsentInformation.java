// Stand-in for a consent SDK's consent state: the update succeeds, consent is not required and ads may be requested.
package consent;

import android.app.Activity;

public class ConsentInformation {
    public interface OnUpdateSuccess {
        void onSuccess();
    }

    public interface OnUpdateFailure {
        void onFailure(ConsentError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParams params,
                                         OnUpdateSuccess success, OnUpdateFailure failure) {
        success.onSuccess();
    }

    public boolean canRequestAds() {
        return true;
    }

    public String getConsentStatus() {
        return "NOT_REQUIRED";
    }
}
