/*
 * Drives the app from the video list to the wallpaper button, and checks the URL left in the
 * static VideoWallpaperServiceURL.url. It then checks that the wallpaper engine plays that URL in
 * a loop once a surface exists, and ends the player when the surface goes.
 */
package corinthians.papeldeparede.vikkynsnorth.wallpaper;

import static corinthians.papeldeparede.vikkynsnorth.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;

@RunWith(RobolectricTestRunner.class)
public class VideoWallpaperServiceURLTest {

    @Test
    public void playsTheChosenVideoInALoopAndReleasesItWithTheSurface() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // The video screen of the first video, and its button, hand the URL to the wallpaper.
        selectDrawerItem(activity, R.id.navigation_item_1_2);
        waitFor(() -> activity.findViewById(R.id.vd_equipe) != null);
        // Picking the first row is what makes the expected URL end in 1.mp4.
        click(((android.view.ViewGroup) activity.findViewById(R.id.recy)).getChildAt(0));
        click(activity.findViewById(R.id.botao_papel));
        String chosen = VideoWallpaperServiceURL.url;
        assertEquals("http://localhost:8089/video/1.mp4", chosen);
        // The shadow player needs media info for a source before it will play it: 1000 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // The engine is taken straight from a set-up service, so its surface callbacks can be
        // called by hand.
        VideoWallpaperServiceURL.VideoEngine engine = (VideoWallpaperServiceURL.VideoEngine)
                Robolectric.setupService(VideoWallpaperServiceURL.class).onCreateEngine();
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        engine.onSurfaceCreated(holder);
        // Lets the queued preparation and start run before the player's state is read.
        idle(100);

        MediaPlayer player = engine.player;
        assertEquals(DataSource.toDataSource(chosen), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        engine.onSurfaceDestroyed(holder);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
