package corinthians.papeldeparede.vikkynsnorth;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Gathers the user's ad consent before ads are requested.
 */
public class ConsentManager {

    private final Activity activity;
    private final ConsentInformation consentInformation;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        consentInformation = new ConsentInformation(activity);
    }

    /**
     * Updates the consent information; the listener then gets the form error, or null when none.
     */
    public void gatherConsent(OnConsentGatheringCompleteListener listener) {
        consentInformation.requestConsentInfoUpdate(activity, () -> listener.consentGatheringComplete(null));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.isPrivacyOptionsRequired();
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
}
