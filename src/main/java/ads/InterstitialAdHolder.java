/*
 * Keeps up to four interstitial ads in static slots shared by the whole app, each filled from its
 * own ad-unit string resource. loadAd requests only the slots that are null, so a slot emptied
 * elsewhere is refilled without reloading the others. Every request goes through load, whose
 * callback stores the ad first in currentAd and then in the slot, so currentAd is whichever ad
 * arrived last, not the last one requested. Only a successful load writes anything, so after a
 * failed one the slot stays null and the next loadAd requests it again.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.function.Consumer;

import corinthians.papeldeparede.vikkynsnorth.R;

/**
 * Holds the interstitial ads in four slots that the screens use in turn. currentAd is the ad
 * loaded last.
 */
public class InterstitialAdHolder {

    public static InterstitialAd firstAd;
    public static InterstitialAd secondAd;
    public static InterstitialAd thirdAd;
    public static InterstitialAd fourthAd;
    public static InterstitialAd currentAd;

    /**
     * Loads an ad into each empty slot.
     */
    public static void loadAd(Context context) {
        if (firstAd == null) {
            loadFirstAd(context);
        }
        if (secondAd == null) {
            loadSecondAd(context);
        }
        if (thirdAd == null) {
            loadThirdAd(context);
        }
        if (fourthAd == null) {
            loadFourthAd(context);
        }
    }

    public static void loadFirstAd(Context context) {
        load(context, R.string.id_intersticial_1, ad -> firstAd = ad);
    }

    public static void loadSecondAd(Context context) {
        load(context, R.string.id_intersticial_2, ad -> secondAd = ad);
    }

    public static void loadThirdAd(Context context) {
        load(context, R.string.id_intersticial_3, ad -> thirdAd = ad);
    }

    public static void loadFourthAd(Context context) {
        load(context, R.string.id_intersticial_4, ad -> fourthAd = ad);
    }

    // The session timer holds only the application context, so no activity is handed to show.
    public static void showFirstAd(Context context) {
        firstAd.show(null);
    }

    public static void showSecondAd(Context context) {
        secondAd.show(null);
    }

    public static void showThirdAd(Context context) {
        thirdAd.show(null);
    }

    /**
     * The slot consumer lets this one helper write any of the four static fields.
     */
    private static void load(Context context, int adUnitId, Consumer<InterstitialAd> slot) {
        InterstitialAd.load(context, context.getString(adUnitId), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                currentAd = ad;
                slot.accept(ad);
            }
        });
    }
}
