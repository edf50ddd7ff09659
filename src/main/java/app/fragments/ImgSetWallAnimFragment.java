/*
 * Previews a chosen video in a loop and sets it as the live wallpaper. onCreateView resets the
 * shared static state and the stored video path. onViewCreated then reads the selected URL from
 * VideoCarouselAdapter's static list and position. A tap on the button checks connectivity: when
 * online, it checks the storage permission and applies the wallpaper; when offline, a one-second
 * countdown checks again and shows a no-connection dialog when it ends. That dialog closes after a
 * fixed delay or when the connection returns. Applying the wallpaper marks the flag "Sim", so the
 * next onResume replaces this screen with a new ImgAnimFragment.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dialogs.DialogFactory;
import utils.WallpaperSetter;

import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;
import corinthians.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

import helpers.VideoWallpaperHelper;

import video.carousel.VideoCarouselAdapter;

import java.io.IOException;

public class ImgSetWallAnimFragment extends Fragment implements ConnectivityReceiver.ConnectivityListener {

    private ImageButton setButton;

    /**
     * videoPath holds the URL being previewed; applyWallpaper hands it to
     * VideoWallpaperServiceURL.url.
     */
    public static String videoPath, currentPath;
    static String TAG = "Img_Set_Wall_Anim_Fragment";

    View rootView;

    private VideoView videoView;

    /**
     * Recreated with the host activity on every onCreateView.
     */
    private static VideoWallpaperHelper videoHelper;
    private Dialog progressDialog;
    AlertDialog internetDialog;
    /**
     * Written only by checkConnectivity; the click handler and the countdown read it right after
     * calling it.
     */
    boolean connected = false;

    /**
     * Set to "*" when the countdown finishes and emptied by every connectivity check.
     */
    String retryState = "";

    public static Activity hostActivity;
    /**
     * Becomes "Sim" inside applyWallpaper; onCreateView empties it so a new view does not navigate
     * away at once.
     */
    public static String wallpaperSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        progressDialog = DialogFactory.createLoadingDialog(requireContext());

        wallpaperSetting = "";

        hostActivity = getActivity();

        pendingText = "";

        currentPath = "";

        // Empties the video path stored in preferences before a new choice is made.
        AppPreferences.getInstance(hostActivity).setVideoPath("");

        videoHelper = new VideoWallpaperHelper(hostActivity);

        return inflater.inflate(R.layout.img_set_wall_anim_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.rootView = rootView;

        // selectedPosition must be a valid index into videoUrls, or get throws.
        videoPath = (String) VideoCarouselAdapter.videoUrls.get(VideoCarouselAdapter.selectedPosition);

        videoView = rootView.findViewById(R.id.vd_escolhido);

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(videoPath));
        // Looping is switched on only once the player is prepared, and playback starts then.
        videoView.setOnPreparedListener(mediaPlayer -> startVideoLoop(mediaPlayer));

        setButton = rootView.findViewById(R.id.botao_papel);
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Salva a situação da conexão de Internet em uma variável booleana.
                checkConnectivity();

                if (connected) {
                    checkPermissionAndSet();
                } else {
                    if (TextUtils.isEmpty(retryState)) {
                        startConnectionCheck();
                    }
                }
            }
        });
    }

    private String pendingText;
    private long secondsLeft;
    CountDownTimer countdownTimer;
    LinearLayout toastParent;

    /**
     * The background and icon are always the error ones; type only chooses the duration.
     */
    private void showToast(String err, int type) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.messagem_custom, toastParent);

        LinearLayout message_toast_container = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        message_toast_container.setBackgroundDrawable(ContextCompat.getDrawable(hostActivity, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.ic_erro));
        text.setText(err);

        Toast toast = new Toast(hostActivity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        // Toast.LENGTH_LONG shows the toast for long, and any other value shows it for short.
        if (type == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one checkPermissionAndSet uses. A grant only returns, so
            // applyWallpaper runs on the next tap, when the permission is found to be held.
            case 1:
                // An empty grantResults, as when the request is cancelled, counts as refused and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }    
                showToast(getString(R.string.texto_permission_write_and_read), Toast.LENGTH_SHORT);
        }
    }

    private void cancelTimer() {
        // Null until the first countdown has been created.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void checkConnectivity() {
        retryState = "";

        connected = ConnectivityReceiver.isConnected();
    }

    private void checkPermissionAndSet() {
        // The storage permission is checked only up to API 32 (S_V2); newer versions go straight
        // to applyWallpaper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
        } else {
            applyWallpaper();
        }
    }

    private void dismissInternetDialogLater() {
        // Scheduled when the countdown starts: the dialog appears about 1000 ms in and is closed
        // at 5000 ms, so it stays up for about 4 s.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is only created when the connection check times out
                        if (internetDialog != null) {
                            internetDialog.dismiss();
                        }
                    }
                }, 5000
        );
    }

    private void clearWindowFlags() {
        // Lets the window take touches again each time this screen resumes.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void startVideoLoop(MediaPlayer mediaPlayer) {

        mediaPlayer.setLooping(true);
        videoView.start();
    }


    private void startConnectionCheck() {
        dismissInternetDialogLater();

        // One 1000 ms interval: onTick fires at once with about 1000 left, giving 1000/1000+1 = 2
        // (with 999 it gives 0+1 = 1). A successful check there cancels the timer, so onFinish and
        // the dialog are skipped.
        countdownTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                secondsLeft = ((millisUntilFinished / 1000) + 1);

                checkConnectivity();
                if (connected) {
                    cancelTimer();
                }
            }

            public void onFinish() {
                secondsLeft = 0;
                retryState = "*";

                // No parent is passed because the AlertDialog supplies the container.
                View view = LayoutInflater.from(hostActivity).inflate(R.layout.check_internet_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setView(view);

                internetDialog = builder.create();
                internetDialog.show();
            }

        }.start();

    }

    private void applyWallpaper() {

        // Runs 500 ms later; requireActivity and requireContext throw IllegalStateException if the
        // fragment has been detached by then.
        new Handler().postDelayed(
            new Runnable() {

                @Override
                public void run() {
                    AppPreferences.getInstance(requireActivity()).setVideoPath("");

                    AppPreferences.getInstance(requireContext()).setAnimatedFlag("Sim");
                    // onResume reads the flag here, and the live wallpaper plays the chosen video.
                    wallpaperSetting = "Sim";
                    // The flag and URL are set before the current wallpaper is cleared and the
                    // setter is launched.
                    VideoWallpaperServiceURL.url = videoPath;
                    WallpaperManager manager = WallpaperManager.getInstance(requireActivity());
                    try{
                        AppPreferences.getInstance(requireContext()).setImagePath("");
                        // Resets the current wallpaper; an IOException is only printed, and the
                        // launch still goes ahead.
                        manager.clear();
                    }catch (IOException e){
                        e.printStackTrace();
                    }

                    WallpaperSetter.launch(requireContext(),requireActivity(),1001);
                }
            },500
        );
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

        // Nothing is done while offline or before any dialog has been created.
        if (isConnected && internetDialog != null) {
            internetDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

            MenuPrincipal.currentFragmentTag = TAG;

            clearWindowFlags();

            // True only after applyWallpaper has run in this view's lifetime, as when returning
            // from the wallpaper setter.
            if (wallpaperSetting.equals("Sim")) {
                MenuPrincipal.currentFragmentClass = ImgAnimFragment.class;

            try {
                // Needs a public no-argument constructor; if it throws, currentFragment keeps its
                // previous value.
                MenuPrincipal.currentFragment = (Fragment) MenuPrincipal.currentFragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

                FragmentTransaction t = requireActivity().getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                t.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                // Back navigation returns to this preview.
                t.addToBackStack(null);
                t.commit();

            }
        }
}
