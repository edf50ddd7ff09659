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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import utils.ProgressDialogFactory;
import utils.WallpaperSetter;

import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;

import helpers.VideoWallpaperHelper;

import video.carousel.VideoCarouselAdapter;

import java.io.IOException;

/**
 * Plays the chosen video in a loop as a preview and sets it as the wallpaper on tap. It checks
 * connectivity first, and the write permission where the API level needs it.
 */
public class ImgSetWallAnimFragment extends Fragment implements ConnectivityReceiver.ConnectivityListener {

    private ImageButton setButton;

    public static String videoPath, currentPath;
    static String TAG = "Img_Set_Wall_Anim_Fragment";

    View rootView;

    private VideoView videoView;

    private static VideoWallpaperHelper videoHelper;
    private Dialog progressDialog;
    AlertDialog internetDialog;
    boolean connected = false;

    String retryState = "";

    public static Activity hostActivity;
    public static String wallpaperSetting;

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle b) {

        progressDialog = ProgressDialogFactory.create(w1());

        // These static values are reset each time the view is created, so nothing carries over
        // from an earlier visit.
        wallpaperSetting = "";

        hostActivity = o();

        pendingText = "";

        currentPath = "";

        AppPreferences.getInstance(hostActivity).setVideoPath("");

        videoHelper = new VideoWallpaperHelper(hostActivity);

        return i.inflate(R.layout.img_set_wall_anim_fragment, p, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle b) {
        super.onViewCreated(rootView, b);

        this.rootView = rootView;

        // The URL comes from the adapter's static selection. The list must set selectedPosition
        // before this screen opens, and an index out of range throws here.
        videoPath = (String) VideoCarouselAdapter.videoUrls.get(VideoCarouselAdapter.selectedPosition);

        videoView = rootView.findViewById(R.id.vd_escolhido);

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(videoPath));
        // Looping can only be set once the MediaPlayer is prepared, so it is done in the prepared
        // callback.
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

    private void showToast(String err, int type) {
        LayoutInflater inflater = E();
        View layout = inflater.inflate(R.layout.messagem_custom, toastParent);

        LinearLayout message_toast_container = layout.findViewById(R.id.message_toast_container);
        TextView text = layout.findViewById(R.id.text);
        ImageView image = layout.findViewById(R.id.image);

        message_toast_container.setBackgroundDrawable(ContextCompat.e(hostActivity, R.color.cor_fundo_message_erro));
        image.setImageDrawable(ContextCompat.e(hostActivity, R.drawable.ic_erro));
        text.setText(err);

        Toast toast = new Toast(hostActivity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        // Type 1 shows the toast for long, and any other value shows it for short.
        if (type == 1) {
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
            // Code 1 matches the request in checkPermissionAndSet. A grant does nothing more, so
            // the user has to tap again. A denial or an empty result, as on a cancelled prompt,
            // shows the toast.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }    
                showToast(Y(R.string.texto_permission_write_and_read), 0);
        }
    }

    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void checkConnectivity() {
        retryState = "";

        connected = ConnectivityReceiver.isConnected();
    }

    private void checkPermissionAndSet() {
        // WRITE_EXTERNAL_STORAGE is only asked for up to API 32 (S_V2). On newer versions the
        // wallpaper is applied without the check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(
                    hostActivity,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },1);
        } else {
            applyWallpaper();
        }
    }

    private void dismissInternetDialogLater() {
        // The dialog is dismissed 5000 ms after the check starts, whether or not the connection
        // came back.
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
        // The window accepts touches again when this screen is resumed.
        v1().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void startVideoLoop(MediaPlayer mediaPlayer) {

        mediaPlayer.setLooping(true);
        videoView.start();
    }


    private void startConnectionCheck() {
        dismissInternetDialogLater();

        // With both values at 1000 ms the check runs in a single one-second window. If it is still
        // offline when the window ends, onFinish marks retryState with "*" and shows the dialog.
        countdownTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // For example, 999 ms left gives 999 / 1000 + 1 = 1 second.
                secondsLeft = ((millisUntilFinished / 1000) + 1);

                checkConnectivity();
                if (connected) {
                    // Cancelling here stops onFinish, so no dialog appears once the connection is
                    // back.
                    cancelTimer();
                }
            }

            public void onFinish() {
                secondsLeft = 0;
                retryState = "*";

                View view = LayoutInflater.from(hostActivity).inflate(R.layout.check_internet_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setView(view);

                internetDialog = builder.create();
                internetDialog.show();
            }

        }.start();

    }

    private void applyWallpaper() {

        // The work runs 500 ms later on the thread that posted it.
        new Handler().postDelayed(
            new Runnable() {

                @Override
                public void run() {
                    AppPreferences.getInstance(v1()).setVideoPath("");

                    AppPreferences.getInstance(w1()).setAnimatedFlag("Sim");
                    WallpaperManager manager = WallpaperManager.getInstance(v1());
                    try{
                        AppPreferences.getInstance(w1()).setImagePath("");
                        // The current wallpaper is cleared before the picker is launched. An
                        // IOException is only logged, and the launch still goes ahead.
                        manager.clear();
                    }catch (IOException e){
                        e.printStackTrace();
                    }

                    WallpaperSetter.launch(w1(),v1(),1001);
                }
            },500
        );
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

        if (isConnected) {
            internetDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void T0() {
        super.T0();
    }

    @Override
    public void D0() {
        super.D0();
    }

    @Override
    public void C0() {
        super.C0();
    }

    @Override
    public void S0() {
        super.S0();
    }

    @Override
    public void A0() {
        super.A0();
    }

    @Override
    public void L0() {
        super.L0();
    }

    @Override
    public void Q0() {
        super.Q0();

            MenuPrincipal.currentFragmentTag = TAG;

            clearWindowFlags();

            // Only when wallpaperSetting is "Sim" does it return to a fresh list screen, with a
            // slide animation.
            if (wallpaperSetting.equals("Sim")) {
                MenuPrincipal.currentFragmentClass = ImgAnimFragment.class;

            try {
                // newInstance needs a public no-argument constructor. A failure is only logged and
                // leaves currentFragment as it was.
                MenuPrincipal.currentFragment = (Fragment) MenuPrincipal.currentFragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

                FragmentTransaction t = v1().r0().m();
                t.p(R.anim.enter_from_left, R.anim.exit_to_right);
                t.n(R.id.frameLayout, MenuPrincipal.currentFragment);
                t.f(null);
                t.g();

            }
        }
}
