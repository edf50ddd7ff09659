/*
 * Robolectric tests cover the main activity's shell: the starting grid, drawer items and their
 * title colours, and the rate, email and share intents. They also cover the two-press back exit,
 * pushed messages, the no-connection alert and its timing, the interstitial session timer,
 * teardown while work is pending, and the consent-gated banner. Small helpers read a drawer
 * title's colour from its spans, unwrap chooser intents, read the activity's alert and simulate a
 * connectivity broadcast. Tests read the activity fields noInternetDialog, connectionAlertState
 * and currentFragmentTag directly. The support class's controller is used to tear the activity
 * down, and MobileAds is reset through reflection.
 */
package corinthians.papeldeparede.vikkynsnorth;

import static android.os.Looper.getMainLooper;
import static corinthians.papeldeparede.vikkynsnorth.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import ads.InterstitialAdHolder;
import app.fragments.ImageGridFragment;
import app.fragments.ImgSetWallAnimFragment;
import app.fragments.LicensesFragment;
import app.fragments.MoreAppsFragment;
import app.fragments.PrivacyPolicyFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    private static int titleColor(MenuPrincipal activity, int itemId) {
        // The cast fails if the item's title is plain text, i.e. it was never styled.
        Spanned title = (Spanned) ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(itemId).getTitle();
        // Each selection adds a span over the earlier ones: the last one shows.
        TextAppearanceSpan[] spans = title.getSpans(0, title.length(), TextAppearanceSpan.class);
        // Takes the last span, as noted above. An item with no spans would throw here.
        return spans[spans.length - 1].getTextColor().getDefaultColor();
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the wrapper is a chooser, then returns the intent it offers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static boolean alertShowing(MenuPrincipal activity) {
        // The field stays null until a first alert is built (noAlertWhenTheConnectionIsBack relies
        // on that), so null counts as not showing.
        return activity.noInternetDialog != null && activity.noInternetDialog.isShowing();
    }

    private static void connectivityChanges(MenuPrincipal activity, boolean online) {
        setOnline(online);
        // The state is changed first, then the old connectivity action is broadcast so that
        // registered receivers see the new state. The 100 ms idle lets them run.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }
    @Test
    public void startsOnlineOnTheImageGrid() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        assertTrue(shownFragment(activity) instanceof ImageGridFragment);
        RecyclerView grid = activity.findViewById(R.id.recy);
        // The grid is expected to hold one item per line of the stub list file.
        long lines = Files.readAllLines(Paths.get("stubs/content/timaoimgsparede4157348papeu.txt")).size();
        assertEquals(lines, grid.getAdapter().getItemCount());
        // Only the cells that are laid out are checked. Each must show a 200 by 339 bitmap.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Bitmap image = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(200, image.getWidth());
            assertEquals(339, image.getHeight());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.texto_informacao).getVisibility());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(androidx.core.view.GravityCompat.START));
    }

    @Test
    public void moreAppsFromTheDrawerIsStyledAsChosenAndClosesTheDrawer() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // The drawer is opened first so the test can show that choosing an item closes it.
        drawer.openDrawer(GravityCompat.START);
        idle(500);

        selectDrawerItem(activity, R.id.navigation_item_5);

        assertTrue(shownFragment(activity) instanceof MoreAppsFragment);
        assertEquals(activity.getString(R.string.texto_mais_apps), ((TextView) shownFragment(activity).getView()).getText().toString());
        // The chosen item takes botao_normal; every other item listed below keeps cinza.
        int chosen = activity.getColor(R.color.botao_normal);
        int other = activity.getColor(R.color.cinza);
        assertEquals(chosen, titleColor(activity, R.id.navigation_item_5));
        for (int id : new int[]{R.id.navigation_item_1_1, R.id.navigation_item_1_2, R.id.navigation_item_2_1,
                R.id.navigation_item_6, R.id.navigation_item_7, R.id.navigation_item_8}) {
            assertEquals(other, titleColor(activity, id));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebStore() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        selectDrawerItem(activity, R.id.navigation_item_2_1);

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=corinthians.papeldeparede.vikkynsnorth"), market.getData());
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        // The mask checks these three flags are set without ruling out others.
        assertEquals(flags, market.getFlags() & flags);

        // No store app: only a browser takes the web address.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=corinthians.papeldeparede.vikkynsnorth");
        // A browser entry resolves only the web address. With checkActivities(true), starting an
        // unresolved intent throws, so the market intent fails and the app falls back to the web
        // address.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        selectDrawerItem(activity, R.id.navigation_item_2_1);

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void emailOffersTheMailAppsOrSaysThereAreNone() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        selectDrawerItem(activity, R.id.navigation_item_6);

        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{activity.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.texto_email), mail.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checks on and no mail app registered, nothing starts and the
        // app_send_email toast shows instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        selectDrawerItem(activity, R.id.navigation_item_6);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_send_email), toastText());
    }

    @Test
    public void privacyPolicyAndLicencesShowTheirTextAndBackPopsThem() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        // Each row holds the drawer item, the expected fragment class, the tag the activity must
        // record, and the text resource shown.
        Object[][] screens = {
                {R.id.navigation_item_7, PrivacyPolicyFragment.class, "MyApp_PP_Fragment", R.string.texto_privacidade},
                {R.id.navigation_item_8, LicensesFragment.class, "MyApp_PP_Licensas", R.string.texto_licencas}};
        for (Object[] screen : screens) {
            selectDrawerItem(activity, (int) screen[0]);

            Fragment shown = shownFragment(activity);
            assertEquals(screen[1], shown.getClass());
            assertEquals(screen[2], MenuPrincipal.currentFragmentTag);
            assertEquals(activity.getString((int) screen[3]), ((TextView) shown.getView()).getText().toString());

            // Back pops the screen to the grid without finishing the activity, so the next row
            // starts from the grid too.
            activity.onBackPressed();
            idle(500);

            assertTrue(shownFragment(activity) instanceof ImageGridFragment);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void optionsMenuSharesTheAppLink() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));

        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is link_texto followed directly by linkshared.
        assertEquals(activity.getString(R.string.link_texto) + activity.getString(R.string.linkshared), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backOnTheGridLeavesOnASecondPressWithinFourSeconds() throws Exception {
        MenuPrincipal activity = launchOnGrid();

        // The first press on the grid only shows the confirm toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.confirmasaida), toastText());
        // 4100 ms is past the four-second window, so the next press counts as a new first press.
        idle(4100);
        // The window has closed: this press only asks again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // This press comes right after the previous one, inside the window, so the activity
        // finishes and moves its task to the back.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void aDeliveredMessageWithABodyShowsADialog() throws Exception {
        ActivityController<MenuPrincipal> controller = launch();
        Intent message = new Intent(controller.get(), MenuPrincipal.class);

        message.putExtra("title", "Jogo hoje");
        // A title with no body shows no dialog.
        controller.newIntent(message);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        message.putExtra("body", "Corinthians x Palmeiras às 16h");
        // With a body added to the same intent, a dialog shows the title, the body and an OK
        // button.
        controller.newIntent(message);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Jogo hoje", shadowOf(dialog).getTitle().toString());
        assertEquals("Corinthians x Palmeiras às 16h", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void offlineStartShowsTheAlertAfterAMomentAndClosesIt() throws Exception {
        setOnline(false);
        MenuPrincipal activity = launch().get();

        // Starting offline loads no fragment at all.
        assertNull(shownFragment(activity));
        // The alert is absent at 1.4 s, showing at 2.6 s and gone by 6.6 s. So it appears between
        // 1.4 and 2.6 s and closes within the next four seconds.
        idle(1400);
        assertFalse(alertShowing(activity));
        idle(1200);
        assertTrue(alertShowing(activity));
        idle(4000);
        assertFalse(alertShowing(activity));
    }

    @Test
    public void offlineActionsShowTheAlert() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        setOnline(false);

        // This drawer item, chosen offline, keeps the grid in place and raises the activity's
        // alert.
        selectDrawerItem(activity, R.id.navigation_item_1_2);
        idle(1000);

        assertTrue(shownFragment(activity) instanceof ImageGridFragment);
        assertTrue(alertShowing(activity));
        // connectionAlertState holds "*" while that alert is up; it stays "" when no alert was
        // raised.
        assertEquals("*", activity.connectionAlertState);

        // Tapping a cell offline raises the grid's own appcompat alert, a different dialog from
        // the activity's.
        click(((RecyclerView) activity.findViewById(R.id.recy)).getChildAt(0));
        idle(1000);

        // The grid's own alert.
        Dialog gridAlert = ShadowDialog.getLatestDialog();
        assertTrue(shownFragment(activity) instanceof ImageGridFragment);
        assertTrue(gridAlert instanceof androidx.appcompat.app.AlertDialog);
        assertNotSame(activity.noInternetDialog, gridAlert);
        assertTrue(gridAlert.isShowing());
    }

    @Test
    public void noAlertWhenTheConnectionIsBackWithinTheCheck() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        setOnline(false);

        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_item_5, 0);
        // The connection is back before the check runs, so the dialog is never built and the state
        // stays empty.
        setOnline(true);
        idle(6000);

        assertNull(activity.noInternetDialog);
        assertEquals("", activity.connectionAlertState);
    }

    @Test
    public void aChangeToConnectedClosesTheAlertAndIsHarmlessWithoutOne() throws Exception {
        setOnline(false);
        MenuPrincipal activity = launch().get();
        // The broadcast comes with no alert built yet, so it must not throw. Then the test goes
        // offline again and waits past the alert's delay.
        connectivityChanges(activity, true);
        setOnline(false);
        idle(2500);
        assertTrue(alertShowing(activity));

        // A change to connected closes the alert that is showing.
        connectivityChanges(activity, true);

        assertFalse(alertShowing(activity));
    }

    /**
     * A change to connected with no alert shown throws nothing; then, offline, the tap raises the
     * screen's own alert after 1 s, and the connection coming back closes it before its 5 s dismiss.
     */
    private static void screenAlertClosesWhenTheConnectionIsBack(MenuPrincipal activity, View tapped) {
        connectivityChanges(activity, true);
        setOnline(false);
        tapped.performClick();
        // 1500 ms passes the one-second delay before the screen's alert.
        idle(1500);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof androidx.appcompat.app.AlertDialog && alert.isShowing());

        connectivityChanges(activity, true);

        assertFalse(alert.isShowing());
    }

    @Test
    public void aChangeToConnectedReachesTheWallpaperScreenTheVideoListAndTheVideoScreen() throws Exception {
        // The same check runs on three screens in turn: the wallpaper screen, the video list and
        // the animated wallpaper screen opened from its second item.
        MenuPrincipal activity = ImageJobsTest.openFirstImage();
        screenAlertClosesWhenTheConnectionIsBack(activity, activity.findViewById(R.id.botao_definir_tela));

        RecyclerView list = AnimatedJobsTest.openVideoList(activity);
        screenAlertClosesWhenTheConnectionIsBack(activity, list.getChildAt(1));

        click(list.getChildAt(1));
        waitFor(() -> shownFragment(activity) instanceof ImgSetWallAnimFragment);
        screenAlertClosesWhenTheConnectionIsBack(activity, activity.findViewById(R.id.botao_papel));
    }

    @Test
    public void sessionTimerShowsTheHeldAdsInSlotOrder() throws Exception {
        launchOnGrid();
        assertNotNull(InterstitialAdHolder.firstAd);

        // Each 90-second idle reaches the next timer step. The first step shows and clears the
        // first slot and leaves the second and third filled; the next two clear them in order.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNull(InterstitialAdHolder.firstAd);
        assertNotNull(InterstitialAdHolder.secondAd);
        assertNotNull(InterstitialAdHolder.thirdAd);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNull(InterstitialAdHolder.secondAd);
        assertNotNull(InterstitialAdHolder.thirdAd);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNull(InterstitialAdHolder.thirdAd);

        // Once the activity is destroyed the timer shows no more ads.
        controller.pause().stop().destroy();
        // An ad put back in the first slot would be shown and cleared if the timer still ran, so
        // it staying proves the timer stopped.
        InterstitialAdHolder.firstAd = new InterstitialAd();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNotNull(InterstitialAdHolder.firstAd);
    }

    /**
     * The activity is destroyed while the grid's list, the video list or the grid's offline check
     * is still on its way: each arrives later and is dropped.
     */
    @Test
    public void workArrivingAfterTheActivityIsDestroyedIsDropped() throws Exception {
        MenuPrincipal activity = launchOnGrid();
        setOnline(false);
        ((RecyclerView) activity.findViewById(R.id.recy)).getChildAt(0).performClick();
        // The grid's offline check is still pending when the activity is destroyed; the idle then
        // lets it arrive.
        controller.pause().stop().destroy();
        idle(1500);

        setOnline(true);
        // A second activity is created and destroyed before its image list can arrive.
        build().create().start().stop().destroy();
        idle(2000);

        activity = launchOnGrid();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_item_1_2, 0);
        // Runs the pending transaction so the video list starts loading before this activity is
        // destroyed.
        activity.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        idle(2000);
    }

    @Test
    public void bannerStartsFromConsentOnTheFirstStartAndAtOnceLater() throws Exception {
        Field status = MobileAds.class.getDeclaredField("initializationStatus");
        status.setAccessible(true);
        // Clears the SDK's static status by reflection so this run looks like a first start to
        // MobileAds.
        status.set(null, null);
        ActivityController<MenuPrincipal> firstStart = build().create();
        MenuPrincipal first = firstStart.get();
        FrameLayout container = first.findViewById(R.id.ad_view_container);
        // No banner exists before consent has been gathered.
        assertEquals(0, container.getChildCount());
        // The ads SDK waits for consent too.
        assertNull(MobileAds.getInitializationStatus());
        idle(500);
        // After the consent callback, one banner is added and the SDK is initialized.
        assertEquals(1, container.getChildCount());
        assertNotNull(MobileAds.getInitializationStatus());
        // Once laid out, the banner is built again with its size.
        firstStart.start().postCreate(null).resume().visible();
        idle(500);

        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(first.getString(R.string.id_bandeira), banner.getAdUnitId());
        float density = first.getResources().getDisplayMetrics().density;
        // Falls back to the screen width while the container has no width. The ad width is in dp,
        // e.g. 1080 px at density 2.75 gives 392.
        int width = container.getWidth() > 0 ? container.getWidth() : first.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / density), banner.getAdSize().getWidth());
        Bundle extras = banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // The request asks for a collapsible banner anchored at the bottom.
        assertEquals("bottom", extras.getString("collapsible"));

        // A later start: consent is already gathered, so the banner starts in onCreate, and the
        // consent callback that follows adds no second one.
        MenuPrincipal later = build().create().get();
        FrameLayout laterContainer = later.findViewById(R.id.ad_view_container);
        // On a later start the banner already exists right after onCreate, and the count is still
        // one after the consent callback.
        assertEquals(1, laterContainer.getChildCount());
        idle(500);
        assertEquals(1, laterContainer.getChildCount());
    }
}
