/*
 * Robolectric tests follow an image from the grid tap, through the optional interstitial, to the
 * wallpaper screen and its buttons. They check which fragment is shown, the files written, the
 * wallpaper manager's system and lock bitmaps, the intents started and the toasts. Most tests
 * start on the grid and tap a cell. openFirstImage also waits for the full bitmap, because the
 * later buttons work on the drawable that is shown. The static ad slots in InterstitialAdHolder
 * and the stored last-ad time are read and set directly to choose whether a tap shows an ad.
 */
package corinthians.papeldeparede.vikkynsnorth;

import static corinthians.papeldeparede.vikkynsnorth.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ads.InterstitialAdHolder;
import app.fragments.ImageGridFragment;
import app.fragments.WallpaperFragment;
import corinthians.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;

@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Formats a moment the given number of minutes before now, in the pattern used for the stored
     * ad time. The long literal makes the product a long, so one minute gives now minus 60000 ms
     * without int overflow.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /**
     * Taps the first grid cell and waits until WallpaperFragment shows its image.
     */
    static MenuPrincipal openFirstImage() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        RecyclerView grid = activity.findViewById(R.id.recy);
        click(grid.getChildAt(0));
        // Both checks are needed: the fragment can be shown before its image has arrived.
        waitFor(() -> shownFragment(activity) instanceof WallpaperFragment
                && ((ImageView) activity.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
        return activity;
    }

    @Test
    public void failedListDownloadShowsTheServerFailure() throws Exception {
        // Set before launch so that the very first list request fails.
        serverFailing = true;
        MenuPrincipal activity = launch().get();
        TextView info = activity.findViewById(R.id.texto_informacao);

        // On success this text stays gone (see startsOnlineOnTheImageGrid), so its becoming
        // visible marks the failure path.
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.falha_servidor_imagem), info.getText().toString());
    }

    @Test
    public void tapShowsTheHeldAdThenOpensTheImageAndMovesTheRotation() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // Kept so the test can prove that the second slot ends up holding a different ad object.
        InterstitialAd secondBefore = InterstitialAdHolder.secondAd;
        assertNotNull(InterstitialAdHolder.firstAd);
        assertNotNull(secondBefore);

        // Taps the second cell, whose address ends in 2.png. No earlier ad time is stored, so the
        // held first ad is shown before the image opens.
        click(((RecyclerView) activity.findViewById(R.id.recy)).getChildAt(1));

        assertTrue(shownFragment(activity) instanceof WallpaperFragment);
        assertEquals("http://localhost:8089/img/2.png", ImageGridFragment.selectedImage);
        // Showing the ad counts one open and stores the time as now, so less than one minute has
        // elapsed.
        assertEquals(1, AppPreferences.getInstance(activity).getOpenCount());
        assertTrue(StorageUtils.elapsedSince(AppPreferences.getInstance(activity).getLastAdTime()) < 1);
        // The shown ad leaves the first slot empty, and the second slot is filled again with a new
        // ad.
        assertNull(InterstitialAdHolder.firstAd);
        assertNotNull(InterstitialAdHolder.secondAd);
        assertNotSame(secondBefore, InterstitialAdHolder.secondAd);
        waitFor(() -> ((ImageView) activity.findViewById(R.id.imageview)).getDrawable() instanceof BitmapDrawable);
        RecyclerView strip = activity.findViewById(R.id.horizontalRecyclerView);
        // The strip under the image is expected to list five items for the stub data.
        assertEquals(5, strip.getAdapter().getItemCount());

        // The first open puts one screen on the back stack: back shows the grid again.
        activity.onBackPressed();
        // The wait lets the pop transaction finish before the shown fragment is read.
        idle(500);
        assertTrue(shownFragment(activity) instanceof ImageGridFragment);
    }

    @Test
    public void withinTwoMinutesOfTheLastAdTheImageOpensAtOnce() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // An ad one minute ago falls inside the two-minute gap, so this tap must open the image
        // without an ad.
        AppPreferences.getInstance(activity).setLastAdTime(minutesAgo(1));
        InterstitialAd first = InterstitialAdHolder.firstAd;

        click(((RecyclerView) activity.findViewById(R.id.recy)).getChildAt(0));

        assertTrue(shownFragment(activity) instanceof WallpaperFragment);
        // assertSame shows the first slot was neither shown nor replaced.
        assertSame(first, InterstitialAdHolder.firstAd);
        // Only the text up to the minute is compared, because the two minutesAgo calls can differ
        // in seconds. This confirms the stored time was not rewritten.
        assertEquals(minutesAgo(1).substring(0, 16), AppPreferences.getInstance(activity).getLastAdTime().substring(0, 16));
    }

    @Test
    public void anAdThatFailsToShowOpensTheImageWithoutStoringTheTime() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // An ad whose show fails, placed where the tap looks first.
        InterstitialAdHolder.firstAd = new FailingAd();

        click(((RecyclerView) activity.findViewById(R.id.recy)).getChildAt(0));

        assertTrue(shownFragment(activity) instanceof WallpaperFragment);
        // The stored time is still empty, so nothing was written; the slot is still cleared, so
        // the failed ad is not tried again.
        assertEquals("", AppPreferences.getInstance(activity).getLastAdTime());
        assertNull(InterstitialAdHolder.firstAd);
    }

    @Test
    public void setsTheHomeWallpaper() throws Exception {
        MenuPrincipal activity = openFirstImage();

        // Setting the home wallpaper writes birdimg.png into the files dir and sets only the
        // system-flag bitmap, leaving the lock bitmap null.
        click(activity.findViewById(R.id.botao_definir_tela));

        assertTrue(new File(activity.getFilesDir(), "birdimg.png").length() > 0);
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_LOCK));
        assertEquals(activity.getString(R.string.wp_final), toastText());
    }

    @Test
    public void setsTheLockScreen() throws Exception {
        MenuPrincipal activity = openFirstImage();

        click(activity.findViewById(R.id.botao_definir_tela_bloqueio));

        // The lock-screen button writes the same file but fills only the lock-flag bitmap.
        assertTrue(new File(activity.getFilesDir(), "birdimg.png").length() > 0);
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.wp_final_tela_bloqueio), toastText());
    }

    @Test
    public void sharesTheImageThroughTheFileProvider() throws Exception {
        MenuPrincipal activity = openFirstImage();

        click(activity.findViewById(R.id.botao_share));

        // The share goes out as a PNG stream with read permission on a content URI. The provider
        // authority equals the package name.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The value is masked because other flags may be set on the intent too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("corinthians.papeldeparede.vikkynsnorth", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/birdimg.png"));

        // The image can't be written: nothing is shared, and the error toast says so.
        File saved = new File(activity.getFilesDir(), "birdimg.png");
        // Replacing the file with a directory of the same name makes writing birdimg.png fail. The
        // && stops the test here if either step did not succeed.
        assertTrue(saved.delete() && saved.mkdir());
        click(activity.findViewById(R.id.botao_share));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Não foi possível compartilhar a imagem.\nTente novamente", toastText());
    }

    @Test
    public void editsTheShownImageAndSavesIt() throws Exception {
        MenuPrincipal activity = openFirstImage();

        click(activity.findViewById(R.id.botao_edit));

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity2.class.getName(), edit.getComponent().getClassName());
        // The captured intent is replayed into a real editor, so the editor sees exactly what the
        // wallpaper screen sent.
        EditImageActivity2 editor = Robolectric.buildActivity(EditImageActivity2.class, edit).setup().get();
        ImageView image = editor.findViewById(R.id.imagem_edicao);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The size before rotation, kept to prove that the turn swaps the two sides.
        int width = image.getDrawable().getIntrinsicWidth();
        int height = image.getDrawable().getIntrinsicHeight();

        click(editor.findViewById(R.id.botao_girar));
        // A quarter turn swaps the sides, e.g. a 200 by 339 image becomes 339 by 200.
        assertEquals(height, image.getDrawable().getIntrinsicWidth());
        assertEquals(width, image.getDrawable().getIntrinsicHeight());

        click(editor.findViewById(R.id.botao_salvar));
        // Saving writes exactly one file to the app's external Pictures dir, and the toast names
        // its full path.
        File[] saved = editor.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void editWithNoImageShownGivesTheErrorToastAndInfoText() throws Exception {
        MenuPrincipal activity = openFirstImage();
        ((ImageView) activity.findViewById(R.id.imageview)).setImageDrawable(null);

        // The drawable was cleared just before, so edit finds no image. No activity starts, and
        // both the toast and txt_informacao report the missing image.
        click(activity.findViewById(R.id.botao_edit));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Não existe nenhuma imagem para edição. Tente novamente!", toastText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_informacao).getVisibility());
    }

    @Test
    public void wallpaperButtonOfflineWithTheConnectionBackWithinTheCheckShowsNoAlert() throws Exception {
        MenuPrincipal activity = openFirstImage();
        setOnline(false);

        // The connection returns before the delayed check runs. After six seconds no appcompat
        // alert has appeared, and the system wallpaper was never set.
        activity.findViewById(R.id.botao_definir_tela).performClick();
        setOnline(true);
        idle(6000);

        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
