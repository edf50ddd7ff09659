/*
 * Robolectric tests of the animated-video path in MenuPrincipal: the list built from the stub
 * file, the message when the server fails, opening a video with its interstitial, and applying a
 * video as live wallpaper. Each test starts with launchOnGrid, which clears the static ad slots
 * and fragment tag and waits for the grid, then drives the drawer and cards through the helpers
 * here. Tests set InterstitialAdHolder slots directly to choose which ad is shown, then check how
 * the slots, AppPreferences and the shown fragment changed.
 */
package corinthians.papeldeparede.vikkynsnorth;

import static corinthians.papeldeparede.vikkynsnorth.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import ads.InterstitialAdHolder;
import app.fragments.ImgAnimFragment;
import app.fragments.ImgSetWallAnimFragment;
import corinthians.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

@RunWith(RobolectricTestRunner.class)
public class AnimatedJobsTest {

    static List<String> videoUrls() throws Exception {
        return Files.readAllLines(Paths.get("stubs/content/timaoimgsparede8146238anim.txt"));
    }

    /**
     * Opens the animated list from the drawer and waits for its cards.
     */
    static RecyclerView openVideoList(MenuPrincipal activity) {
        selectDrawerItem(activity, R.id.navigation_item_1_2);
        // The list arrives from a background download, so the wait needs both the fragment and at
        // least one laid-out card.
        waitFor(() -> shownFragment(activity) instanceof ImgAnimFragment
                && ((RecyclerView) activity.findViewById(R.id.recy)).getChildCount() > 0);
        return activity.findViewById(R.id.recy);
    }

    static String chosenVideo(MenuPrincipal activity) {
        // The shadow records the URI set on the VideoView, which is how the chosen video is
        // compared.
        return shadowOf((VideoView) activity.findViewById(R.id.vd_escolhido)).getVideoURIString();
    }

    /**
     * Walks from the start to the video screen of the second video.
     */
    static MenuPrincipal openSecondVideo() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        click(openVideoList(activity).getChildAt(1));
        waitFor(() -> shownFragment(activity) instanceof ImgSetWallAnimFragment);
        return activity;
    }

    @Test
    public void videoListShowsALoopingCardPerLine() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        RecyclerView list = openVideoList(activity);

        assertEquals(videoUrls().size(), list.getAdapter().getItemCount());
        // Only cards laid out on screen exist as children, so the URL check covers those while the
        // adapter count covers every line.
        for (int i = 0; i < list.getChildCount(); i++) {
            VideoView card = list.getChildAt(i).findViewById(R.id.vd_equipe);
            assertEquals(videoUrls().get(i), shadowOf(card).getVideoURIString());
        }
    }

    @Test
    public void failedVideoListShowsTheServerFailure() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // Turned on after the grid has loaded, so only the animated list's download receives the
        // 404.
        serverFailing = true;

        selectDrawerItem(activity, R.id.navigation_item_1_2);

        waitFor(() -> shownFragment(activity) instanceof ImgAnimFragment
                && activity.findViewById(R.id.txt_informacao).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.falha_servidor_imagem),
                ((TextView) activity.findViewById(R.id.txt_informacao)).getText().toString());
    }

    @Test
    public void tapOpensTheChosenVideo() throws Exception {
        MenuPrincipal activity = openSecondVideo();

        assertEquals(videoUrls().get(1), chosenVideo(activity));
        // Starting from Robolectric's fresh preferences, one open from the list gives a count of
        // 1.
        assertEquals(1, AppPreferences.getInstance(activity).getNavigationCount());
        assertNotEquals("", AppPreferences.getInstance(activity).getLastAdTime());

        // The first open puts one screen on the back stack: back shows the list again.
        activity.onBackPressed();
        idle(500);
        assertTrue(shownFragment(activity) instanceof ImgAnimFragment);
    }

    @Test
    public void eachSlotsDismissalOpensTheVideoAndLoadsTheNextSlot() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        for (int slot = 0; slot < 4; slot++) {
            // An empty time fails to parse in StorageUtils.elapsedSince and counts as long past,
            // so each round starts as if no interstitial had been dismissed lately.
            AppPreferences.getInstance(activity).setLastAdTime("");
            InterstitialAd[] held = new InterstitialAd[4];
            // Only the slot under test holds an ad; with slot 2, thirdAd is set and the other
            // three are null.
            held[slot] = new InterstitialAd();
            InterstitialAdHolder.firstAd = held[0];
            InterstitialAdHolder.secondAd = held[1];
            InterstitialAdHolder.thirdAd = held[2];
            InterstitialAdHolder.fourthAd = held[3];

            click(openVideoList(activity).getChildAt(0));

            assertTrue(shownFragment(activity) instanceof ImgSetWallAnimFragment);
            assertEquals(videoUrls().get(0), chosenVideo(activity));
            assertNotEquals("", AppPreferences.getInstance(activity).getLastAdTime());
            InterstitialAd[] now = {InterstitialAdHolder.firstAd, InterstitialAdHolder.secondAd,
                    InterstitialAdHolder.thirdAd, InterstitialAdHolder.fourthAd};
            assertNull(now[slot]);
            // The next slot in turn must be filled again; for slot 3, (3 + 1) % 4 gives 0, the
            // first slot.
            assertNotNull(now[(slot + 1) % 4]);
        }
        assertEquals(4, AppPreferences.getInstance(activity).getNavigationCount());
    }

    @Test
    public void anAdThatFailsToShowOpensTheVideoWithoutStoringTheTime() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        InterstitialAdHolder.firstAd = new FailingAd();
        // Left empty so the assertion below shows the second slot was requested after the failure.
        InterstitialAdHolder.secondAd = null;

        click(openVideoList(activity).getChildAt(2));

        assertTrue(shownFragment(activity) instanceof ImgSetWallAnimFragment);
        assertEquals(videoUrls().get(2), chosenVideo(activity));
        // No dismissal happened, so no ad time was stored.
        assertEquals("", AppPreferences.getInstance(activity).getLastAdTime());
        assertNull(InterstitialAdHolder.firstAd);
        assertNotNull(InterstitialAdHolder.secondAd);
    }

    @Test
    public void setsTheLiveWallpaperThenReturnsToAFreshList() throws Exception {
        MenuPrincipal activity = openSecondVideo();

        click(activity.findViewById(R.id.botao_papel));

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperServiceURL.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(1001, picker.requestCode);
        // Read straight from the preferences file to check the raw value stored under
        // animated_flag.
        assertEquals("Sim", activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("animated_flag", ""));
        assertEquals(videoUrls().get(1), VideoWallpaperServiceURL.url);

        // Pausing and resuming stands in for coming back from the system picker.
        controller.pause().resume();
        idle(1000);

        assertTrue(shownFragment(activity) instanceof ImgAnimFragment);
    }
}
