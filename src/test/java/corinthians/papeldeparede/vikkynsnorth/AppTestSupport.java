package corinthians.papeldeparede.vikkynsnorth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ads.InterstitialAdHolder;

/**
 * What the tests share: the content server stand-in (stubs/content served on the port that
 * baseurl names), the host's part in starting MenuPrincipal, and moving the paused main looper.
 */
public class AppTestSupport {

    public static ActivityController<MenuPrincipal> controller;
    private static HttpServer server;
    /**
     * While true the content server answers 404 to everything.
     */
    public static boolean serverFailing;

    public static void startContentServer() throws IOException {
        if (server != null) {
            return;
        }
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.baseurl));
        server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/content", exchange.getRequestURI().getPath()).normalize();
            byte[] body = !serverFailing && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Starts MenuPrincipal as Android would.
     */
    public static ActivityController<MenuPrincipal> launch() throws IOException {
        controller = build().setup();
        return controller;
    }

    /**
     * MenuPrincipal's controller before any step of its life, with the slots and tags a fresh
     * process has.
     */
    public static ActivityController<MenuPrincipal> build() throws IOException {
        startContentServer();
        InterstitialAdHolder.firstAd = null;
        InterstitialAdHolder.secondAd = null;
        InterstitialAdHolder.thirdAd = null;
        InterstitialAdHolder.fourthAd = null;
        InterstitialAdHolder.currentAd = null;
        MenuPrincipal.currentFragmentTag = "";
        // The host's part: Robolectric installs no manifest provider, and Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MenuPrincipal.class);
    }

    /**
     * Selects a drawer item as a tap on it in the NavigationView does.
     */
    public static void selectDrawerItem(MenuPrincipal activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle(500);
    }

    /**
     * An interstitial that fails to show: it tells its callback that it failed to show instead of dismissed.
     */
    public static class FailingAd extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity shownOver) {
            new Handler(getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
        }
    }

    /**
     * Starts MenuPrincipal online and waits until every grid cell shows its image.
     */
    public static MenuPrincipal launchOnGrid() throws IOException {
        serverFailing = false;
        MenuPrincipal activity = launch().get();
        waitFor(() -> allImagesShown(activity.findViewById(R.id.recy)));
        return activity;
    }

    public static boolean allImagesShown(RecyclerView grid) {
        if (grid == null || grid.getAdapter() == null || grid.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!(((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    public static void setOnline(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Moves the main looper's clock on, giving the download and image threads time to deliver.
     */
    public static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 100) {
            sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits up to about 10 s, and 40 s of the main looper's clock, for the condition.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            sleep(15);
            idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static Fragment shownFragment(MenuPrincipal activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * The text of the app's own toast (messagem_custom) shown last.
     */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        idle(1000);
    }
}
