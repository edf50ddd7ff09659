/*
 * Shows video cards in a RecyclerView that loop with rounded corners, and on a tap opens
 * ImgSetWallAnimFragment, first showing an interstitial when one is loaded and enough time has
 * passed since the last. Most state is static and shared with AdCallbackA to AdCallbackD: the
 * activity captured in onCreateViewHolder, the URL list, the selected item and the connectivity
 * flag and dialog. An offline tap starts a one-second timer that checks again and, if the device
 * is still offline, shows a check-internet dialog. A delayed handler or onConnectivityChanged
 * closes that dialog. An online tap either gives navigation to the callback of the first non-null
 * ad slot or navigates at once.
 */
package video.carousel;

import android.content.Context;
import android.graphics.Outline;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;
import corinthians.papeldeparede.vikkynsnorth.StorageUtils;

import app.fragments.ImgSetWallAnimFragment;

import ads.InterstitialAdHolder;

import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder itself.
 */
public class VideoCarouselAdapter extends RecyclerView.Adapter implements ConnectivityReceiver.ConnectivityListener {
    /**
     * Static, so each new adapter replaces the list that every instance reads.
     */
    public static List videoUrls;
    private static Context appContext;
    /**
     * Empty until the offline timer finishes, then "*"; refreshConnection sets it back to empty on
     * each tap.
     */
    static String statusText = "";

    private final CountDownTimer pendingTimer = null;
    /**
     * Seconds left rounded up by onTick: 1000 ms left gives 2, 999 ms gives 1; 0 after onFinish.
     */
    private static long countdownSeconds;
    static CountDownTimer countdownTimer;
    public static String selectedUrl;
    public static int selectedPosition;
    static androidx.appcompat.app.AlertDialog internetDialog;
    /**
     * Refreshed from ConnectivityReceiver.isConnected by refreshConnection before each read.
     */
    static boolean connected;
    /**
     * Set from the inflated item's context in onCreateViewHolder; the ad callbacks import it
     * statically, so it is null until the first view holder is created.
     */
    static AppCompatActivity activity;

    /**
     * Wraps the VideoView with id vd_equipe from the single_card layout and configures it on each
     * bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;

        public CardViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.vd_equipe);
        }

        /**
         * Playback begins only after the player reports it is prepared, through the listener set
         * below.
         */
        public void bindVideoUrl(String videoUrl) {
            videoView.setVideoURI(Uri.parse(videoUrl));

            // Arredondando os cantos da VideoView
            videoView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Corner radius of 40 px, computed from the view's size each time the outline
                    // is requested.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 40);
                }
            });
            // Without this the rounded outline would only shape shadows; clipping makes the video
            // itself draw with rounded corners.
            videoView.setClipToOutline(true);

            // Raw pixel sizes, not dp, so the card's size on screen changes with display density.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(200, 339);
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);

            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.setOnPreparedListener(mp -> {
                // Define o vídeo para repetir após o fim
                startPlayback(mp);
            });

            // Seeks back to the start when completion is reported; start is not called again here.
            videoView.setOnCompletionListener(mp -> {
                // Reinicia o vídeo quando ele termina
                rewindVideo(mp);
            });

            videoView.setOnErrorListener((mp, what, extra) -> { // Adicione um listener de erro para capturar erros de reprodução
                return handleVideoError(mp, what, extra);
            });
        }

        private void startPlayback(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true); // Define o vídeo para repetir indefinidamente
            videoView.start(); // Inicia a reprodução do vídeo
        }

        private void rewindVideo(MediaPlayer mediaPlayer) {
            videoView.seekTo(0); // Reinicia o vídeo
        }

        /**
         * Returning true marks the error as handled, so VideoView shows no error dialog.
         */
        private boolean handleVideoError(MediaPlayer mediaPlayer, int what, int extra) {
            return true; // Retorne true para indicar que o erro foi tratado
        }
    }

    /**
     * Writes both static fields, so the most recently built adapter's context and list apply to
     * every instance.
     */
    public VideoCarouselAdapter(Context context, List videoUrls) {
        this.appContext = context;
        this.videoUrls = videoUrls;
    }

    private static void stopCountdown() {
        cancelTimer();
    }

    /**
     * Does nothing if no timer has been started yet.
     */
    private static void cancelTimer() {
        if (countdownTimer != null){
            countdownTimer.cancel();
        }
    }

    /**
     * Clearing statusText here means the check on an offline tap always sees it empty.
     */
    private static void refreshConnection(){
        statusText = "";
        connected = ConnectivityReceiver.isConnected();
    }

    /**
     * The no-argument Handler posts to the calling thread's Looper; the timer shows the dialog
     * after 1000 ms, so this closes it about 4000 ms later, whichever dialog internetDialog points
     * to by then.
     */
    private static void dismissDialogAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (internetDialog != null) {
                    internetDialog.dismiss();
                }
            }
        }, 5000);
    }

    /**
     * Routes a tap: offline starts the check timer; online either shows an ad whose callback
     * navigates later, or navigates at once.
     */
    private void onVideoClicked(String videoUrl, int position, View view) {
         selectedUrl = videoUrl;

        refreshConnection();

        if(connected) {
            selectedPosition = position;

            // Cleared on every online tap, whether or not an ad is shown.
            AppPreferences.getInstance(view.getContext()).setClickState("");

            // Show the first loaded interstitial; without one, open the wallpaper screen directly
            if (StorageUtils.elapsedSince(AppPreferences.getInstance(view.getContext()).getLastAdTime()) > 2) {
                // Reached only when StorageUtils.elapsedSince on the stored last-ad time exceeds
                // 2; otherwise the outer else navigates with no ad.
                if (InterstitialAdHolder.firstAd != null) {
                    // Each slot has its own callback, which navigates, clears that slot and loads
                    // the next one, going from first to fourth and back to first.
                    InterstitialAdHolder.firstAd.show(activity);
                    InterstitialAdHolder.firstAd.setFullScreenContentCallback(new AdCallbackA(this, view));
                } else if (InterstitialAdHolder.secondAd != null) {
                    InterstitialAdHolder.secondAd.show(activity);
                    InterstitialAdHolder.secondAd.setFullScreenContentCallback(new AdCallbackB(this, view));
                } else if (InterstitialAdHolder.thirdAd != null) {
                    InterstitialAdHolder.thirdAd.show(activity);
                    InterstitialAdHolder.thirdAd.setFullScreenContentCallback(new AdCallbackC(this, view));
                } else if (InterstitialAdHolder.fourthAd != null) {
                    InterstitialAdHolder.fourthAd.show(activity);
                    InterstitialAdHolder.fourthAd.setFullScreenContentCallback(new AdCallbackD(this, view));
                } else {
                    // With no slot loaded, the adapter performs the same count, state and fragment
                    // steps the callbacks would.
                    if (AppPreferences.getInstance(activity).getNavigationCount() > 0 ) {
                        AppPreferences.getInstance(activity).setNavigationCount(AppPreferences.getInstance(activity).getNavigationCount() + 1);

                        AppPreferences.getInstance(activity).setNavigationState("");

                        MenuPrincipal.currentFragmentClass = ImgSetWallAnimFragment.class;
                        try {
                            // If newInstance throws, currentFragment keeps its previous fragment
                            // and that one is committed.
                            MenuPrincipal.currentFragment = ImgSetWallAnimFragment.class.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On the first navigation (count 0) the navigation state is left as it is.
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

                    // All four slots are cleared but only firstAd is reloaded, restarting the
                    // rotation from the first slot.
                    InterstitialAdHolder.firstAd = null;
                    InterstitialAdHolder.secondAd = null;
                    InterstitialAdHolder.thirdAd = null;
                    InterstitialAdHolder.fourthAd = null;

                    InterstitialAdHolder.loadFirstAd(activity);
                }
            } else {
                // Too soon since the last ad: navigates directly, without touching any ad slot or
                // loading one.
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
            }
        } else {
            // statusText was cleared by refreshConnection earlier in this call, so every offline
            // tap starts a new timer and replaces countdownTimer.
            if (TextUtils.isEmpty(statusText))  
                startCheckTimer();
        }
    }

    /**
     * Uses a one-second duration with a one-second interval, so onTick normally fires once at
     * start and onFinish follows after 1000 ms.
     */
    private static void startCheckTimer() {

        dismissDialogAfterDelay();

        countdownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds = (millisUntilFinished / 1000) + 1;

                // Checks connectivity again on the tick, so a connection that came back since the
                // tap is noticed.
                refreshConnection();

                if (connected)
                {
                    // Cancelling before the end stops onFinish, so no dialog appears once the
                    // device is back online.
                    stopCountdown();
                }
            }

            @Override
            public void onFinish() {
                countdownSeconds = 0;

                // Marks that the timer ran to the end and showed the dialog.
                statusText = "*";

                // Inflated with no parent, so layout attributes on the layout's root are ignored
                // and the dialog supplies the container.
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.check_internet_dialog, null);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(dialogView);

                // Overwrites any earlier reference, so only the newest dialog can be dismissed by
                // the handler or onConnectivityChanged.
                internetDialog = builder.create();

                internetDialog.show();
            }
        };

        countdownTimer.start();
    }

    /**
     * Only a return to connectivity acts; a lost connection changes nothing here.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected && internetDialog != null) {
            internetDialog.dismiss();
        }
    }

    /**
     * selectedUrl is set on every bind, so between taps it holds the last bound item's URL; the
     * click listener captures this item's URL and position.
     */
    public void bindVideo(CardViewHolder holder, int position) {
        String videoUrl = (String) videoUrls.get(position);
        selectedUrl = videoUrl;
        holder.bindVideoUrl(videoUrl);

        holder.itemView.setOnClickListener(view -> onVideoClicked(videoUrl, position, view));
    }

    /**
     * Also refreshes the shared appContext and activity from the parent. The cast throws
     * ClassCastException if the inflating context is not an AppCompatActivity.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_card, parent, false);

        appContext = parent.getContext();
        activity = (AppCompatActivity)itemView.getContext();

        return new CardViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Counts the static list, so every adapter reports the size of the most recently supplied
        // list.
        return videoUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates CardViewHolder, so the
        // cast holds.
        bindVideo((CardViewHolder) holder, position);
    }
}
