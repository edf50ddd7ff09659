/*
 * Ends the navigation that waits on the secondAd interstitial, whether the ad failed to show or
 * was dismissed. Each handler raises the navigation count in AppPreferences, puts a new
 * ImgSetWallAnimFragment in MenuPrincipal.currentFragment and commits an animated replace of
 * R.id.frameLayout onto the back stack. The work runs on the activity that VideoCarouselAdapter
 * captures in onCreateViewHolder, so the adapter must have created a view holder first. A
 * dismissal alone also records the last ad time that gates the adapter's next ad.
 */
package video.carousel;

import static video.carousel.VideoCarouselAdapter.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.InterstitialAdHolder;

import app.fragments.ImgSetWallAnimFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Paired with InterstitialAdHolder.secondAd. A failed show and a dismissal both clear secondAd and
 * load thirdAd, which moves the rotation on.
 */
class AdCallbackB extends FullScreenContentCallback {
    /**
     * Read only for its context, when the dismissal stores the time of the last ad.
     */
    final View view;
    final VideoCarouselAdapter adapter;

    /**
     * Created by VideoCarouselAdapter.onVideoClicked when firstAd is null and secondAd is loaded,
     * with the tapped card's view.
     */
    AdCallbackB(VideoCarouselAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    /**
     * Showing the ad triggers no work; navigation happens only on failure or dismissal.
     */
    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Same steps as the adapter: either way one animated commit, and a count above zero also
        // resets the navigation state.
        if (AppPreferences.getInstance(activity).getNavigationCount() > 0 ) {
            // Stored count plus one: 2 becomes 3.
            AppPreferences.getInstance(activity).setNavigationCount(AppPreferences.getInstance(activity).getNavigationCount() + 1);

            AppPreferences.getInstance(activity).setNavigationState("");

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                // If the no-argument constructor throws, only the trace is printed, and the
                // replace below uses whatever fragment currentFragment already held.
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached with a count of 0 or less; 0 becomes 1 and the navigation state is kept.
            AppPreferences.getInstance(activity).setNavigationCount(AppPreferences.getInstance(activity).getNavigationCount() + 1);

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // activity is the adapter's static field, set by the most recent onCreateViewHolder call.
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        trans.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
        // A null back-stack name lets Back undo this replacement.
        trans.addToBackStack(null);
        trans.commit();

        // With this slot null, a later tap shows firstAd if that has been reloaded, otherwise
        // thirdAd or fourthAd, or navigates without an ad.
        InterstitialAdHolder.secondAd = null;

        InterstitialAdHolder.loadThirdAd(activity);
    }

    /**
     * Stores the current time first, then navigates exactly as a failed show does.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        // Produces a 24-hour, second-resolution string in the default time zone, the form the
        // adapter later reads back through getLastAdTime.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String formattedDate = dateFormat.format(date);

        // The view's context is used for this one write; every other preference call here goes
        // through the static activity.
        AppPreferences.getInstance(view.getContext()).setLastAdTime(formattedDate);
        
        if (AppPreferences.getInstance(activity).getNavigationCount() > 0 ) {
            AppPreferences.getInstance(activity).setNavigationCount(AppPreferences.getInstance(activity).getNavigationCount() + 1);

            AppPreferences.getInstance(activity).setNavigationState("");

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppPreferences.getInstance(activity).setNavigationCount(AppPreferences.getInstance(activity).getNavigationCount() + 1);

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
            try {
                MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        trans.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
        trans.addToBackStack(null);
        trans.commit();

        // Cleared only after the transaction is committed, the same order as the failure path.
        InterstitialAdHolder.secondAd = null;

        InterstitialAdHolder.loadThirdAd(activity);
    }
}
