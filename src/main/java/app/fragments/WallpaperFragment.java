/*
 * Shows one image chosen elsewhere and lets the user set it as the home or lock-screen wallpaper,
 * share it, or open an editor. onViewCreated loads ImageGridFragment.selectedImage into the
 * preview and wires four buttons, each of which stores a code from "1" to "4" in choice. The first
 * three go on only when ConnectivityReceiver reports a connection; otherwise they start a
 * one-second check that shows a dialog if the connection is still missing. Once past that,
 * checkStoragePermission either runs applyChoice at once or requests storage access and lets
 * onRequestPermissionsResult run it. applyChoice waits 500 ms, then reads choice and the preview's
 * bitmap, acts on them and reports the outcome with custom toasts.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import com.squareup.picasso.Picasso;

import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.editarimagem.EditImageActivity2;
import video.carousel.ImageAdapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements ConnectivityListener so that onConnectivityChanged can close the no-internet dialog
 * when a connection returns.
 */
public class WallpaperFragment extends Fragment implements ConnectivityReceiver.ConnectivityListener {
    /**
     * Captured in onCreateView from getActivity() and used as the context for toasts, drawables,
     * the permission check and the no-internet dialog, so those calls need onCreateView to have
     * run first.
     */
    Activity activity;
    private ImageView imageView;
    /**
     * Action code set by the button handlers: "1" home wallpaper, "2" lock screen, "3" share, "4"
     * edit. It is empty after onCreateView, and then applyChoice matches no branch. It is read
     * when the delayed runnable runs, not when it is posted.
     */
    private String choice;
    private TextView infoText;
    WallpaperManager wallpaperManager;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Deltas of the list's last scroll event in pixels, as passed to onScrolled, not absolute
     * offsets; static, so every instance of this fragment shares them.
     */
    public static int scrollX, scrollY;
    /**
     * Rough seconds left in the connection check, computed in onTick and set to zero in onFinish.
     */
    private long secondsLeft;
    CountDownTimer countDownTimer;
    /**
     * No-internet dialog; null until a connection check times out, and each timeout replaces it
     * with a new one.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Result of the last ConnectivityReceiver.isConnected() call, refreshed by refreshConnection,
     * which each click and each timer tick call.
     */
    boolean connected = false;
    /**
     * Set to "*" when a connection check times out; refreshConnection clears it back to empty.
     */
    String connectionState = "";
    LinearLayout toastParent;
    ProgressBar progressBar;
    /**
     * Written to MenuPrincipal.currentFragmentTag in onResume to mark this screen as the current
     * one.
     */
    static String screenTag = "Img_Set_Wall_Est_Fragment";

    public WallpaperFragment() {
        // Construtor vazio
    }

    /**
     * Toast.LENGTH_LONG gives a long toast; any other value gives a short one.
     */
    private void showErrorToast(String text, int length) {
        // Inflates the shared messagem_custom layout; the error and success toasts differ only in
        // their background colour and icon.
        View layout = getLayoutInflater().inflate(corinthians.papeldeparede.vikkynsnorth.R.layout.messagem_custom, toastParent);
        LinearLayout toast_parent = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.message_toast_container);
        TextView txt = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.text);
        ImageView img = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.image);
        toast_parent.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(activity, corinthians.papeldeparede.vikkynsnorth.R.color.cor_fundo_message_erro));
        img.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, corinthians.papeldeparede.vikkynsnorth.R.drawable.ic_erro));
        txt.setText(text);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (length == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }
    /**
     * Same steps as showErrorToast, but with the ok colour and icon; any length other than
     * Toast.LENGTH_LONG gives a short toast.
     */
    private void showSuccessToast(String text, int length) {
        View layout = getLayoutInflater().inflate(corinthians.papeldeparede.vikkynsnorth.R.layout.messagem_custom, toastParent);
        LinearLayout toast_parent = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.message_toast_container);
        TextView txt = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.text);
        ImageView img = layout.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.image);
        toast_parent.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(activity, corinthians.papeldeparede.vikkynsnorth.R.color.cor_fundo_message_ok));
        img.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, corinthians.papeldeparede.vikkynsnorth.R.drawable.ic_ok));
        txt.setText(text);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (length == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * Clears connectionState before reading connectivity, so the isEmpty test in each click
     * handler passes whenever connected is false.
     */
    private void refreshConnection() {
        connectionState = "";
        connected = ConnectivityReceiver.isConnected();
    }
    private void checkStoragePermission() {
        // From API 33 on, the WRITE_EXTERNAL_STORAGE check is skipped and the action runs at once.
        // Below that it runs only if the permission is already held; otherwise this fragment
        // requests it with code 1, and onRequestPermissionsResult runs the action on a grant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            applyChoice();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
    /**
     * Posted when the check starts, so it fires 5 s later. The timer shows the dialog at about 1
     * s, so the dialog stays up roughly 4 s unless onConnectivityChanged closes it earlier.
     */
    private void scheduleDismiss() {
        new Handler().postDelayed(this::dismissDialog, 5000);
    }
    private void dismissDialog() {
        // The dialog is only created when the connection check times out.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * With a connection it records "1" and goes through the permission check. Without one it only
     * starts the connection check and the action is dropped, so the user must tap again once
     * online.
     */
    private void onSetWallpaperClicked(View v) {
        refreshConnection();
        if (connected) {
            choice = "1";
            checkStoragePermission();
        } else if (TextUtils.isEmpty(connectionState)) {
            startConnectionCheck();
        }
    }
    /**
     * Same flow as onSetWallpaperClicked, with code "2" for the lock screen.
     */
    private void onSetLockScreenClicked(View v) {
        refreshConnection();
        if (connected) {
            choice = "2";
            checkStoragePermission();
        } else if (TextUtils.isEmpty(connectionState)) {
            startConnectionCheck();
        }
    }
    /**
     * Same flow as onSetWallpaperClicked, with code "3" for sharing.
     */
    private void onShareClicked(View v) {
        refreshConnection();
        if (connected) {
            choice = "3";
            checkStoragePermission();
        } else if (TextUtils.isEmpty(connectionState)) {
            startConnectionCheck();
        }
    }
    /**
     * Editing skips the connection test and goes straight to the permission check with code "4".
     */
    private void onEditClicked(View v) {
        choice = "4";
        checkStoragePermission();
    }
    /**
     * Total time and tick interval are both one second, so the timer ticks at its start and then
     * finishes. If that tick sees a connection, it cancels the timer and onFinish never runs;
     * otherwise onFinish marks the state with "*" and shows check_internet_dialog.
     */
    private void startConnectionCheck() {
        scheduleDismiss();
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onFinish() {
                secondsLeft = 0;
                connectionState = "*";
                // Inflated with a null parent because the AlertDialog supplies its own container
                // for the view.
                View view = LayoutInflater.from(activity).inflate(corinthians.papeldeparede.vikkynsnorth.R.layout.check_internet_dialog, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            }
            public void onTick(long millisUntilFinished) {
                // For example, millisUntilFinished = 999 gives 999 / 1000 + 1 = 1 second.
                secondsLeft = (millisUntilFinished / 1000) + 1;
                refreshConnection();
                if (connected) {
                    // Cancelling here stops onFinish, so no dialog appears.
                    cancelCountdown();
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A restored connection closes the dialog if one was ever created; it does not rerun the
     * action of the button that was tapped.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected && dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Posts the work to run 500 ms later through a Handler on the calling thread. choice is read
     * only then, so a second tap within that delay decides which branch runs. The fragment must
     * still be attached at that time, because requireContext throws IllegalStateException
     * otherwise. Branches 1 to 3 all write filesDir/birdimg.png, each overwriting the last copy.
     */
    private void applyChoice() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (choice.equals("1")) {
                    if (imageView.getDrawable() != null) {
                        // The cast needs the preview to hold a BitmapDrawable. The bitmap is the
                        // resized one loaded in onViewCreated, not the full source image.
                        Bitmap image = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        File file;
                        OutputStream fOutputStream = null;
                        File filesDir = requireContext().getApplicationContext().getFilesDir();
                        file = new File(filesDir,  "birdimg" + ".png");
                        // Any failure while writing this copy is caught and ignored, and the
                        // wallpaper is still set from the in-memory bitmap below.
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fOutputStream = java.nio.file.Files.newOutputStream(file.toPath());
                            }
                            // PNG is lossless, so the quality value 100 does not change the
                            // output.
                            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                            fOutputStream.flush();
                            fOutputStream.close();
                        }catch (Exception e){
                        }
                            //Instancia do wallpaper
                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                        try {
                            // From API 24 the flagged overload targets only the home screen, with
                            // a null crop hint (the whole image) and allowBackup true; older
                            // releases use the one-argument form.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                if (image == null) {
                                    showErrorToast("Não foi possível definir Papel de Parede.\nTente novamente", Toast.LENGTH_SHORT);
                                } else {
                                    wallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_SYSTEM);
                                    showSuccessToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final), Toast.LENGTH_LONG);
                                }
                            }else {
                                if (image == null) {
                                    showErrorToast("Não foi possível definir Papel de Parede.\nTente novamente", Toast.LENGTH_SHORT);
                                } else {
                                    wallpaperManager.setBitmap(image);
                                    showSuccessToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final), Toast.LENGTH_LONG);
                                }
                            }
                        } catch (IOException e) {
                            // The exception's text is appended directly to the localized failure
                            // message.
                            showErrorToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final_Erro) + e, Toast.LENGTH_LONG);
                        }
                    } else {
                        infoText.setVisibility(View.VISIBLE);
                        //Nenhuma imagem selecionada.
                    }
                }
                // Same steps as branch "1", but the flagged call targets the lock screen.
                if (choice.equals("2")) {
                    if (imageView.getDrawable() != null) {
                        Bitmap image = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        File file;
                        OutputStream fOutputStream = null;
                        File filesDir = requireContext().getApplicationContext().getFilesDir();
                        file = new File(filesDir,  "birdimg" + ".png");
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                fOutputStream = java.nio.file.Files.newOutputStream(file.toPath());
                            }
                            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                            fOutputStream.flush();
                            fOutputStream.close();
                        }catch (Exception e){
                        }
                        //Instancia do wallpaper
                        wallpaperManager = WallpaperManager.getInstance(requireContext());
                        try {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                if (image == null) {
                                    showErrorToast("Não foi possível definir Tela de Bloqueio.\nTente novamente", Toast.LENGTH_SHORT);
                                } else {
                                    // FLAG_LOCK exists only from API 24; below that, the
                                    // one-argument setBitmap has no target flag and sets the
                                    // system wallpaper.
                                    wallpaperManager.setBitmap(image, null, true, WallpaperManager.FLAG_LOCK);
                                    showSuccessToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final_tela_bloqueio), Toast.LENGTH_LONG);
                                }
                            }else {
                                if (image == null) {
                                    showErrorToast("Não foi possível definir Tela de Bloqueio.\nTente novamente", Toast.LENGTH_SHORT);
                                } else {
                                    wallpaperManager.setBitmap(image);
                                    showSuccessToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final_tela_bloqueio), Toast.LENGTH_LONG);
                                }
                            }
                        } catch (IOException e) {
                            showErrorToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.wp_final_tela_bloqueio_Erro) + e, Toast.LENGTH_LONG);
                        }
                    } else {
                        infoText.setVisibility(View.VISIBLE);
                        //Nenhuma imagem selecionada.
                    }
                }
                if (choice.equals("3")) {
                    if (imageView.getDrawable() != null) {
                        Bitmap image = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        File file;
                        OutputStream fOutputStream = null;
                        File filesDir = requireContext().getApplicationContext().getFilesDir();
                        file = new File(filesDir,  "birdimg" + ".png");
                        try{
                            // Opened on every API level: the share sends this very file.
                            fOutputStream = new java.io.FileOutputStream(file);
                            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                            fOutputStream.flush();
                            fOutputStream.close();
                        }catch (Exception e){
                            // Unlike branches "1" and "2", a write failure aborts here, since the
                            // share needs the file.
                            showErrorToast("Não foi possível compartilhar a imagem.\nTente novamente", Toast.LENGTH_LONG);
                            return;
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // Lets the receiving app read the content URI without holding any storage
                        // permission of its own.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // getUriForFile needs this authority to match a FileProvider declared for
                        // the app, and needs the file to lie in a path that provider exposes;
                        // otherwise it throws IllegalArgumentException.
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(requireContext(),
                                        "corinthians.papeldeparede.vikkynsnorth", file));
                        shareIntent.setType("image/png");
                        // startActivity throws ActivityNotFoundException if no installed app
                        // accepts ACTION_SEND for image/png.
                        requireContext().startActivity(shareIntent);
                    }else {
                        infoText.setVisibility(View.VISIBLE);
                        //Nenhuma imagem selecionada.
                    }
                }
                if (choice.equals("4")) {
                    if (imageView.getDrawable() != null) {
                        // The intent carries no extras; this branch only checks that the preview
                        // holds an image before opening the editor.
                        Intent it = new Intent(getActivity(), EditImageActivity2.class);
                        startActivity(it);
                    }else{
                        showErrorToast("Não existe nenhuma imagem para edição. Tente novamente!", Toast.LENGTH_LONG);
                        infoText.setVisibility(View.VISIBLE);
                    }
                 }
                }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial. Code 1 is the only request this fragment makes.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showErrorToast(getString(corinthians.papeldeparede.vikkynsnorth.R.string.texto_permission_write_and_read), Toast.LENGTH_SHORT);
                } else {
                    applyChoice();
                }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible: it records screenTag as the current fragment
        // and stores an empty current-screen value in AppPreferences.
        MenuPrincipal.currentFragmentTag = screenTag;
        AppPreferences.getInstance(getActivity()).setCurrentScreen("");
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.imageview);
        progressBar = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.imgprogress);
        // Picasso resizes the image to 200 by 339 pixels, and this resized bitmap is what the
        // wallpaper and share actions later read back from the view.
        Picasso.get().load(ImageGridFragment.selectedImage).resize(200, 339).into(imageView);
        drawerLayout = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.drawerLayout);
        drawerLayout.addDrawerListener(drawerToggle);
        infoText = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.txt_informacao);
        // Picasso may finish loading after this call returns, so the visibility set here reflects
        // the drawable at this moment only. applyChoice checks the drawable again when it runs.
        if (imageView.getDrawable() != null) {
            infoText.setVisibility(View.GONE);
        }else {
            infoText.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.horizontalRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        SnapHelper snapHelper = new LinearSnapHelper();
        recyclerView.setLayoutManager(linearLayoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        // This staggered manager replaces the linear one set just above. One span laid out
        // horizontally gives a single scrolling row, and the snap helper stays attached to the
        // list.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        gridLayoutManager.setGapStrategy(ImageAdapter.itemSpacing);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is the static instance held by ImageGridFragment, so both screens use the
        // same adapter and data.
        recyclerView.setAdapter(ImageGridFragment.imageAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollX = dx;
                scrollY = dy;
            }
        });
        ImageButton btn_set_wallpaper = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.botao_definir_tela);
        ImageButton btn_set_lock = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.botao_definir_tela_bloqueio);
        ImageButton btn_edit = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.botao_edit);
        ImageButton btn_share = view.findViewById(corinthians.papeldeparede.vikkynsnorth.R.id.botao_share);
        // Listeners are set only after the views are looked up, so the handlers can rely on
        // imageView and infoText being assigned.
        btn_set_wallpaper.setOnClickListener(v -> onSetWallpaperClicked(v));
        btn_set_lock.setOnClickListener(v -> onSetLockScreenClicked(v));
        btn_share.setOnClickListener(v -> onShareClicked(v));
        btn_edit.setOnClickListener(v -> onEditClicked(v));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflar o layout para esse fragmento
        activity = getActivity();
        // choice is reset whenever a new view is created, so no earlier action carries over to it.
        choice = "";
        return inflater.inflate(corinthians.papeldeparede.vikkynsnorth.R.layout.img_set_wall_est_fragment, container, false);
    }
}
