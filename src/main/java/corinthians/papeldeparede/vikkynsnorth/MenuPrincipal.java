/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into the content
 * frame or open the store, email and share screens, plus banner and interstitial advertising.
 * onCreate builds the drawer, asks ConsentManager whether ads may be requested and, when online,
 * loads an interstitial, starts a repeating 90-second session timer that shows held interstitials,
 * and places the image grid fragment. Most actions first call refreshConnectionState and, when
 * offline, fall back to showNoInternetDialog, which rechecks connectivity for one second before
 * showing an alert. Static fields expose the current fragment, user values and the ad container to
 * other code, and the back button uses a four-second double-press window before leaving.
 */
package corinthians.papeldeparede.vikkynsnorth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.FormError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.InterstitialAdHolder;
import dialogs.DialogFactory;
import app.fragments.ImageGridFragment;
import app.fragments.ImgAnimFragment;
import app.fragments.LicensesFragment;
import app.fragments.MoreAppsFragment;
import app.fragments.PrivacyPolicyFragment;
import helpers.VideoWallpaperHelper;

/**
 * Acts as its own connectivity listener, dismissing the no-internet alert when the connection
 * returns. Drawer clicks are handled by the anonymous listener installed in setupNavigationDrawer,
 * not by this class's own onNavigationItemSelected.
 */
public class MenuPrincipal extends BaseActivity implements ConnectivityReceiver.ConnectivityListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragment most recently placed in R.id.frameLayout by this class. It is static, so other code
     * can read it without a reference to the activity.
     */
    public static Fragment currentFragment;
    /**
     * Read by onBackPressed: an empty tag sends back presses straight to the exit confirmation,
     * while a non-empty tag lets them pop the fragment back stack. Drawer item 1_1 and every pop
     * reset it to empty.
     */
    public static String currentFragmentTag = "";
    /**
     * Class that is turned into currentFragment through newInstance, so any class stored here
     * needs a public no-argument constructor.
     */
    public static Class currentFragmentClass;
    public static String userId;
    public static String userName;
    public static String userEmail;
    public static String launchMode;
    public static Activity parentActivity;
    /**
     * Set by initAds. getBannerAdSize and loadBannerAd both read it, so they can run only after
     * initAds has filled it.
     */
    public static FrameLayout adViewContainer;
    static Context appContext;
    private static VideoWallpaperHelper videoHelper;

    CountDownTimer sessionTimer;
    /**
     * Whole seconds left in the current 90-second session cycle, updated only while the stored
     * session id is non-empty.
     */
    long sessionSecondsLeft;

    /**
     * Last custom toast shown, kept so onStop and onDestroy can cancel it.
     */
    Toast toast;
    CountDownTimer connectionCheckTimer;
    /**
     * Seconds left in the one-second connection check started by showNoInternetDialog.
     */
    private long connectionCheckSecondsLeft;

    /**
     * Alert created by the connection check. It is dismissed five seconds after the check starts
     * by loadInterstitialThenDismissAlert, or sooner when onConnectivityChanged reports a
     * connection.
     */
    androidx.appcompat.app.AlertDialog noInternetDialog;

    /**
     * Created in onCreate before any consent query. Both onCreate and onConsentInfoUpdated ask it
     * whether ads may be requested.
     */
    private ConsentManager consentManager;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    MenuItem navItemOne;
    MenuItem navItemTwo;
    MenuItem navItemThree;
    MenuItem navItemFive;
    MenuItem navItemSix;
    MenuItem navItemSeven;
    MenuItem navItemEight;
    Menu navMenu;

    SpannableString styledTitle;
    FragmentTransaction fragmentTransaction;

    /**
     * Built in onCreate through DialogFactory; the licences drawer item dismisses it before
     * switching fragments.
     */
    private Dialog loadingDialog;

    LinearLayout toastContainer;

    /**
     * Banner view currently in the ad container. loadBannerAd replaces the view that initAds first
     * created with a new one that carries the adaptive size.
     */
    private AdView bannerAdView;

    /**
     * Cached result of ConnectivityReceiver.isConnected, refreshed by refreshConnectionState right
     * before each action that needs the network.
     */
    boolean isConnected = false;
    /**
     * Holds "*" once the connection check has shown its alert and is empty otherwise. Callers
     * start a new check only while it is empty, and every refreshConnectionState call clears it.
     */
    String connectionAlertState = "";

    /**
     * Guards initAds so the SDK starts and the banner is added once, although both onCreate and
     * the consent callback may call it.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    boolean itemChecked = false;
    /**
     * True for four seconds after a back press that showed the exit toast; a second press inside
     * that window finishes the activity.
     */
    public boolean exitPending = false;

    private boolean backPressHandled = false;
    SubMenu subMenu = null;
    private AlarmManager alarmManager = null;

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns the whole minutes
     * from then until now as a decimal string. Past and future inputs take the same return path,
     * so only the sign of the number shows the direction.
     */
    private String elapsedMinutesSince(String afterDateTime) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date requestDate = null;
        try {
            requestDate = dateFormat.parse(afterDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        // Milliseconds become seconds, then minutes, with Java integer division truncating toward
        // zero. A time 150 seconds ago gives 150000 ms, then 150 s, then 2 minutes, so "2" is
        // returned. A time 90 seconds ahead gives -90 / 60 = -1.
        long minutes = ((currentDate.getTime() - requestDate.getTime()) / 1000) / 60;
        if (requestDate.before(currentDate)) {
            return String.valueOf(minutes);
        } else {
            return String.valueOf(minutes);
        }
    }

    /**
     * Inflates the custom message layout, tints it with the error background and icon, and shows
     * it as a short toast centred vertically. The toast goes into the toast field so onStop and
     * onDestroy can cancel it.
     */
    private void showErrorToast(String texto) {
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toastContainer);
        // This local shadows the toastContainer field. It is the container inside the freshly
        // inflated layout, and it is the view whose background gets the error colour.
        LinearLayout toastContainer = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        toastContainer.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_erro));
        text.setText(texto);
        // Each call builds a new Toast and overwrites the field. A previous toast that is still on
        // screen is not cancelled here.
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Toast.LENGTH_LONG gives a long toast. Any other value gives a short one.
     */
    private void showSuccessToast(String texto, int duration) {
        // Same inflation and layout as showErrorToast, but with the success colour and icon. The
        // local container again shadows the field.
        View layout = getLayoutInflater().inflate(R.layout.messagem_custom, toastContainer);
        LinearLayout toastContainer = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);
        toastContainer.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.cor_fundo_message_ok));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ok));
        text.setText(texto);
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Cancelling the timer keeps its onFinish from running, so no alert appears. A null timer
     * means no check has been started yet.
     */
    private void cancelConnectionCheck() {
        if (connectionCheckTimer != null) {
            connectionCheckTimer.cancel();
        }
    }

    /**
     * Reads connectivity fresh and clears the alert marker, so a caller's
     * isEmpty(connectionAlertState) test straight after this call finds the marker empty.
     */
    private void refreshConnectionState() {
        connectionAlertState = "";
        isConnected = ConnectivityReceiver.isConnected();
    }

    // Every 90 seconds handles the next held interstitial ad, then restarts itself
    private void startSessionTimer() {
        // sessionTimer is reassigned on every restart, so onDestroy cancels whichever cycle is
        // currently running.
        sessionTimer = new CountDownTimer(90000, 1000) {

            @Override
            public void onFinish() {
                sessionSecondsLeft = 0;
                // Shows at most one held ad per cycle. It checks the first, second and third slots
                // in that order and clears the slot it used, so the next cycle moves on to the
                // next filled slot.
                if (InterstitialAdHolder.firstAd != null) {
                    InterstitialAdHolder.showFirstAd(getApplicationContext());
                    InterstitialAdHolder.firstAd = null;
                } else if (InterstitialAdHolder.secondAd != null) {
                    InterstitialAdHolder.showSecondAd(getApplicationContext());
                    InterstitialAdHolder.secondAd = null;
                } else if (InterstitialAdHolder.thirdAd != null) {
                    InterstitialAdHolder.showThirdAd(getApplicationContext());
                    InterstitialAdHolder.thirdAd = null;
                } else {
                    // With all three slots empty, a new ad is requested. The currentAd reference
                    // is read before loadAd runs; when it was null, the second and third slots are
                    // cleared as well, and then currentAd is reset.
                    InterstitialAd currentLoadedAd = InterstitialAdHolder.currentAd;
                    InterstitialAdHolder.loadAd(getApplicationContext());
                    if (currentLoadedAd == null) {
                        InterstitialAdHolder.secondAd = null;
                        InterstitialAdHolder.thirdAd = null;
                    }
                    InterstitialAdHolder.currentAd = null;
                }
                // Starting again from onFinish makes the countdown repeat every 90 seconds until
                // onDestroy cancels it.
                startSessionTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // This local shadows the static userId and holds the session id from
                // AppPreferences, which onCreate clears at launch.
                String userId = AppPreferences.getInstance(getApplicationContext()).getSessionId();
                // Tracking runs only while a session id exists. The +1 rounds up: with 89500 ms
                // left, 89 + 1 gives 90 seconds, and with 500 ms left it gives 1.
                if (!TextUtils.isEmpty(userId))
                    sessionSecondsLeft = (millisUntilFinished / 1000) + 1;
            }
        }.start();
    }

    /**
     * Requests an interstitial, then dismisses whatever noInternetDialog refers to five seconds
     * after this call. Because showNoInternetDialog calls this first, an alert created about one
     * second later stays up for roughly four seconds. If the dialog is null at that moment,
     * nothing is dismissed.
     */
    private void loadInterstitialThenDismissAlert() {
            InterstitialAdHolder.loadAd(getApplicationContext());
            // A Handler built without a Looper uses the calling thread's looper, which is the main
            // thread for these UI callbacks.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noInternetDialog != null) {
                        noInternetDialog.dismiss();
                    }
                }
            }, 5000);
    }
    /**
     * moveTaskToBack(true) sends the whole task to the background even if this activity is not the
     * task's root.
     */
    private void moveAppToBack() {
        moveTaskToBack(true);
    }

    /**
     * Computes the anchored adaptive banner size for the container width in dp. If the container
     * has not been laid out, its width is 0 and the screen width is used instead. For example, a
     * 1080 px screen at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Requires loadingDialog, which onCreate creates through DialogFactory.
     */
    private void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Needs setContentView to have run and a support action bar to exist. It fills drawerLayout,
     * drawerToggle, navigationView and navMenu, which onCreate and the lifecycle overrides read
     * afterwards.
     */
    private void setupNavigationDrawer() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Sets the app name as the title and wraps it in an HTML font tag so the action bar text
        // is white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.app_name) + "</font>"));
        drawerLayout = findViewById(R.id.drawerLayout);
        // The same string resource serves as both the open and the close accessibility
        // description.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        // Registering the toggle as a drawer listener lets the home icon follow the drawer as it
        // slides.
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.inflateMenu(R.menu.layout_nav_menu_items);
        navMenu = navigationView.getMenu();
        // Every drawer click arrives here. Each case restyles all seven items so only the clicked
        // one uses Navigation_Clicado, resets itemChecked and refreshes connectivity, then either
        // acts or starts the no-internet check.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Image grid case. It also clears currentFragmentTag, so the next back press
                    // goes to the exit confirmation.
                    case R.id.navigation_item_1_1: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        // The TextAppearanceSpan covers the whole title, from index 0 to its
                        // length, with no span flags.
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        // Connectivity is refreshed right before the test, which also clears the
                        // alert marker.
                        refreshConnectionState();
                        if (isConnected) {
                            currentFragmentClass = ImageGridFragment.class;
                            try {
                                // If newInstance throws, the stack trace is printed and
                                // currentFragment keeps its earlier value, which the replace below
                                // then uses.
                                currentFragment = (Fragment) currentFragmentClass.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                            // Each drawer navigation pushes a back-stack entry, but onBackPressed
                            // pops entries only while currentFragmentTag is non-empty.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            currentFragmentTag = "";
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // Animated images case. Unlike item 1_1, it leaves currentFragmentTag
                    // unchanged.
                    case R.id.navigation_item_1_2: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        // Same connectivity refresh and offline fallback as the other items.
                        refreshConnectionState();
                        if (isConnected) {
                            currentFragmentClass = ImgAnimFragment.class;
                            try {
                                currentFragment = (Fragment) currentFragmentClass.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // Rating case: opens this app's store listing instead of swapping a fragment.
                    case R.id.navigation_item_2_1: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        refreshConnectionState();
                        if (isConnected) {
                            // The listing is built from this app's package name with the market:
                            // scheme, which the store app handles.
                            final String rateApp = "market://details?id=" + getApplicationContext().getPackageName();
                            final Uri rateAppUri = Uri.parse(rateApp);
                            final Intent market = new Intent(Intent.ACTION_VIEW, rateAppUri);
                            // NO_HISTORY keeps the store screen off the history stack, and
                            // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate
                            // task.
                            market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(market);
                            } catch (ActivityNotFoundException googleAppMarketEx) {
                                // If no app handles market: links, ActivityNotFoundException leads
                                // to the web store page for the same package over http.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                            }
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // More-apps case: swaps in MoreAppsFragment with the same animation and
                    // back-stack handling as the other fragment cases.
                    case R.id.navigation_item_5: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        refreshConnectionState();
                        if (isConnected) {
                            currentFragmentClass = MoreAppsFragment.class;
                            try {
                                currentFragment = (Fragment) currentFragmentClass.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // Contact case: opens an email composer instead of a fragment.
                    case R.id.navigation_item_6: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        refreshConnectionState();
                        if (isConnected) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type narrows the chooser to apps that send email.
                            // Recipient, subject and body all come from string resources.
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
                            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.texto_email));
                            try {
                                startActivity(Intent.createChooser(i, getText(R.string.send_email_com)));
                            } catch (android.content.ActivityNotFoundException ex) {
                                showErrorToast(getString(R.string.app_send_email));
                            }
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // Privacy policy case, which shows PrivacyPolicyFragment.
                    case R.id.navigation_item_7: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        refreshConnectionState();
                        if (isConnected) {
                            currentFragmentClass = PrivacyPolicyFragment.class;
                            try {
                                currentFragment = (Fragment) currentFragmentClass.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    // Licences case, which shows LicensesFragment.
                    case R.id.navigation_item_8: {
                        itemChecked = false;
                        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
                        styledTitle = new SpannableString(navItemOne.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemOne.setTitle(styledTitle);
                        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
                        styledTitle = new SpannableString(navItemTwo.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemTwo.setTitle(styledTitle);
                        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
                        styledTitle = new SpannableString(navItemThree.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemThree.setTitle(styledTitle);
                        navItemFive = navMenu.findItem(R.id.navigation_item_5);
                        styledTitle = new SpannableString(navItemFive.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemFive.setTitle(styledTitle);
                        navItemSix = navMenu.findItem(R.id.navigation_item_6);
                        styledTitle = new SpannableString(navItemSix.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSix.setTitle(styledTitle);
                        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
                        styledTitle = new SpannableString(navItemSeven.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
                        navItemSeven.setTitle(styledTitle);
                        navItemEight = navMenu.findItem(R.id.navigation_item_8);
                        styledTitle = new SpannableString(navItemEight.getTitle());
                        styledTitle.setSpan(new TextAppearanceSpan(MenuPrincipal.this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
                        navItemEight.setTitle(styledTitle);
                        refreshConnectionState();
                        if (isConnected) {
                            // Dismisses the loading dialog before LicensesFragment is swapped in.
                            dismissLoadingDialog();
                            currentFragmentClass = LicensesFragment.class;
                            try {
                                currentFragment = (Fragment) currentFragmentClass.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else if (TextUtils.isEmpty(connectionAlertState)) {
                            showNoInternetDialog();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The drawer closes after every click, including unknown ids. Returning true marks
                // the item as selected.
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

    }

    /**
     * getAndSet returns the previous value, so only the first call gets past this check. That call
     * starts the Mobile Ads SDK, adds a first banner view, and posts loadBannerAd to the container
     * so it runs after layout, when getBannerAdSize can read a real width.
     */
    private void initAds() {
        if (adsInitialized.getAndSet(true)) {
            return;
        }
            // The completion listener is empty, so the banner request is posted without waiting
            // for initialisation to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
            // adViewContainer is filled here; getBannerAdSize and loadBannerAd depend on it.
            adViewContainer = findViewById(R.id.ad_view_container);
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.id_bandeira));
            adViewContainer.addView(bannerAdView);
            adViewContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
    }

    /**
     * Callback for the consent query; the formError argument is not inspected. Ads start only when
     * the manager reports that they may be requested. invalidateOptionsMenu asks Android to
     * rebuild the options menu when privacy options are required.
     */
    private void onConsentInfoUpdated(FormError formError) {
        if (consentManager.canRequestAds()) {
            initAds();
        }
        if (consentManager.isPrivacyOptionsRequired()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Creates a fresh AdView with the adaptive size, replaces the container's contents with it and
     * requests an ad. It depends on adViewContainer from initAds.
     */
    private void loadBannerAd() {
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.id_bandeira));

        // Clearing the container first keeps only one banner view inside it.
        adViewContainer.removeAllViews();
        // Get the size of the ad banner based on the screen width.
        AdSize adSize = getBannerAdSize();
        bannerAdView.setAdSize(adSize);

            Bundle extras = new Bundle();
            // The AdMob network extra "collapsible" with value "bottom" requests a collapsible
            // banner anchored at the bottom edge.
            extras.putString("collapsible", "bottom");
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adViewContainer.addView(bannerAdView);
            // Start loading the ad in the background.
            bannerAdView.loadAd(adRequest);
    }

    /**
     * Starts the interstitial request and the five-second dismissal first, then a one-second
     * CountDownTimer. CountDownTimer delivers its first onTick right at start, so if the
     * connection is already back, the check loads an ad and cancels itself before onFinish can
     * show the alert.
     */
    private void showNoInternetDialog() {
        loadInterstitialThenDismissAlert();
        // Timer that checks the connection again before showing the alert
        connectionCheckTimer = new CountDownTimer(1000, 1000) {

            @Override
            public void onFinish() {
                // Still offline after one second: the marker is set to "*" before the dialog is
                // shown, so callers that test the marker do not start another check while this one
                // is showing.
                connectionCheckSecondsLeft = 0;
                connectionAlertState = "*";
        // The dialog uses the check_internet_dialog layout and has no buttons. It closes through
        // the five-second handler or through onConnectivityChanged.
        final View dialogView = LayoutInflater.from(MenuPrincipal.this).inflate(R.layout.check_internet_dialog, null);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MenuPrincipal.this);
        builder.setView(dialogView);
        // Show the no internet alert dialog
        noInternetDialog = builder.create();
        noInternetDialog.show();
    
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, then rechecks connectivity on
                // every tick.
                connectionCheckSecondsLeft = (millisUntilFinished / 1000) + 1;
                refreshConnectionState();
                if (isConnected) {
                    InterstitialAdHolder.loadAd(getApplicationContext());
                    // Cancelling here keeps onFinish from running, so no alert appears once the
                    // connection is back.
                    cancelConnectionCheck();
                }
            }
        }.start();

    }

    /**
     * Shows a platform AlertDialog with the given title and body and an OK button that cancels it.
     * onNewIntent uses it for title and body extras.
     */
    private void showMessageDialog(String title, String body) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(body);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected && noInternetDialog != null) {
            noInternetDialog.dismiss();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // When offline, a back press starts the no-internet check instead of navigating.
        refreshConnectionState();
        if (!isConnected) {
            if (TextUtils.isEmpty(connectionAlertState)) {
                showNoInternetDialog();
            }
        } else {
            if (!currentFragmentTag.equals("")){
                // A tag matching either of these two values, or a non-empty back stack, pops one
                // entry and clears the tag.
                if (currentFragmentTag.equals("MyApp_PP_Fragment") || currentFragmentTag.equals("MyApp_PP_Licensas") || getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getSupportFragmentManager().popBackStack();
                    currentFragmentTag = "";
                } else {
                    if (exitPending) {
                        // Second press inside the window: finish and send the task to the
                        // background. The default handling would only pop the grid's back-stack entry.
                        finish();
                        moveAppToBack();
                    }
                    // Arms the exit window and shows the confirmation toast, and the handler
                    // disarms it after 4000 ms. For example, presses at 0 s and 3 s leave the app,
                    // while presses at 0 s and 5 s only show the toast again.
                    exitPending = true;
                    showSuccessToast(getString(R.string.confirmasaida), Toast.LENGTH_SHORT);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 4000);
                }
            } else {
                // With an empty tag, back never pops fragments and goes straight to the
                // double-press exit, finishing and backgrounding the task on a second press within
                // the window.
                if (exitPending) {
                    finish();
                    moveAppToBack();
                }
                exitPending = true;
                showSuccessToast(getString(R.string.confirmasaida), Toast.LENGTH_SHORT);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 4000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passing the new configuration to the toggle lets its icon adapt to the changed
        // configuration.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.menuprincipal);

        // An empty RequestConfiguration applies default ad request settings before any ad loads.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);

        consentManager = new ConsentManager(this);
        // Consent gathering reports back asynchronously through onConsentInfoUpdated.
        consentManager.gatherConsent(formError -> onConsentInfoUpdated(formError));

        // The immediate check lets ads start without waiting for the callback when the manager
        // already permits requests. The flag in initAds prevents a second start.
        if (consentManager.canRequestAds()) {
            initAds();
        }
        appContext = getApplicationContext();
        // getParent returns null unless this activity is embedded as a child of another activity.
        parentActivity = this.getParent();

        launchMode = "S";
        // Clearing the session id stops onTick from updating sessionSecondsLeft until some other
        // code stores an id.
        AppPreferences.getInstance(getApplicationContext()).setSessionId("");
        userEmail = "";
        loadingDialog = DialogFactory.createLoadingDialog(this);
        videoHelper = new VideoWallpaperHelper(this);
        userId = "";
        userName = "";

        AppPreferences.getInstance(getApplicationContext()).setSessionId("");
        String startDate = "2021-06-23 14:37:50";
        String afterDateTime = "2021-06-23 14:37:50";
        elapsedMinutesSince(afterDateTime);
        // A stored start date is reused. When none exists, the default string is saved so later
        // launches read it back.
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getApplicationContext()).getStartDate())) {
            startDate = AppPreferences.getInstance(getApplicationContext()).getStartDate();
        } else {
            AppPreferences.getInstance(getApplicationContext()).setStartDate("2021-06-23 14:37:50");
        }
        elapsedMinutesSince(startDate);
        // The connectivity read here decides whether the launch shows content or schedules the
        // alert.
        refreshConnectionState();
        // Must run before the lines below, because it assigns navMenu.
        setupNavigationDrawer();
        navItemOne = navMenu.findItem(R.id.navigation_item_1_1);
        styledTitle = new SpannableString(navItemOne.getTitle());
        // Highlights item 1_1 to match the image grid fragment shown below when online.
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Clicado), 0, styledTitle.length(), 0);
        navItemOne.setTitle(styledTitle);
        navItemTwo = navMenu.findItem(R.id.navigation_item_1_2);
        styledTitle = new SpannableString(navItemTwo.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemTwo.setTitle(styledTitle);
        navItemThree = navMenu.findItem(R.id.navigation_item_2_1);
        styledTitle = new SpannableString(navItemThree.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemThree.setTitle(styledTitle);
        navItemFive = navMenu.findItem(R.id.navigation_item_5);
        styledTitle = new SpannableString(navItemFive.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemFive.setTitle(styledTitle);
        navItemSix = navMenu.findItem(R.id.navigation_item_6);
        styledTitle = new SpannableString(navItemSix.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemSix.setTitle(styledTitle);
        navItemSeven = navMenu.findItem(R.id.navigation_item_7);
        styledTitle = new SpannableString(navItemSeven.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemSeven.setTitle(styledTitle);
        navItemEight = navMenu.findItem(R.id.navigation_item_8);
        styledTitle = new SpannableString(navItemEight.getTitle());
        styledTitle.setSpan(new TextAppearanceSpan(this, R.style.Navigation_Nao_Clicado), 0, styledTitle.length(), 0);
        navItemEight.setTitle(styledTitle);
        // The session timer starts only on this connected path, so a launch while offline runs no
        // session cycle.
        if (isConnected) {
            InterstitialAdHolder.loadAd(getApplicationContext());
            startSessionTimer();
            currentFragmentClass = ImageGridFragment.class;
            try {
                currentFragment = (Fragment) currentFragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.frameLayout, currentFragment);
            // The initial grid is also pushed onto the back stack.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            // When offline, the check waits 1.5 seconds and then starts only if the alert marker
            // is still empty.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(connectionAlertState)) {
                        showNoInternetDialog();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the fixed options menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.layout_nav_cofigure, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels any visible toast. It also cancels the self-restarting session timer, which
        // would otherwise keep firing and showing ads after the activity is gone.
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
        // Ends the self-restarting session timer with the activity.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads title and body extras from the incoming intent. A missing or empty body shows
        // nothing.
        final Bundle b = intent.getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                b.get(key);
            }
            String title = b.getString("title");
            String body = b.getString("body");
            if (!TextUtils.isEmpty(body)) {
                // Removes "body" from getIntent(), the activity's stored intent, which is the
                // launching intent unless setIntent replaced it. Then the message is shown.
                getIntent().removeExtra("body");
                showMessageDialog(title, body);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the click, so the home button opens and
        // closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The share action sends plain text through a chooser: the app name as subject and the two
        // link strings joined as the body. When offline, it falls back to the no-internet check.
        if (item.getItemId() == R.id.action_settings) {
            refreshConnectionState();
            if (isConnected) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = getString(R.string.link_texto) +
                        getString(R.string.linkshared);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.link_via)));
            } else if (TextUtils.isEmpty(connectionAlertState)) {
                showNoInternetDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // syncState after restoration makes the drawer indicator match whether the drawer is open
        // or closed.
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancels any visible toast so it does not linger once the activity stops.
        super.onStop();
        if (toast != null) {
            toast.cancel();
        }
    }

}
