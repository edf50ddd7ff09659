package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the User Messaging Platform consent SDK, which no registry here serves. No consent form is
 * needed here: an update completes on the main looper, and from then on, in this and later runs,
 * ads may be requested.
 */
public class ConsentInformation {

    private final SharedPreferences preferences;

    public ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, OnConsentInfoUpdateSuccessListener onSuccess) {
        new Handler(Looper.getMainLooper()).post(() -> {
            preferences.edit().putBoolean("gathered", true).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return preferences.getBoolean("gathered", false);
    }

    /**
     * Without a consent form there are no privacy options to offer.
     */
    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }
}
