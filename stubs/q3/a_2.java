package q3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

import d3.l_2;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: an interstitial ad, under the
 * name the app's callers use. A load always delivers an ad; a show tells the callback the ad was
 * shown, then dismissed, on the main looper, so a callback set right after show is the one told.
 */
public class a_2 {

    private l_2 callback;

    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<a_2> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new a_2()));
    }

    /**
     * Sets the full-screen content callback.
     */
    public void c(l_2 callback) {
        this.callback = callback;
    }

    /**
     * Shows the ad over the activity.
     */
    public void e(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.e();
                callback.b();
            }
        });
    }
}
