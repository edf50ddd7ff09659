/*
 * Shows a three-column grid of video entries whose names come from a downloaded text list with one
 * entry per line. When the view is created, a loading dialog is shown and a TextDownloadTask is
 * started with this fragment as its listener. The task answers through onAnimListResult or
 * onImageListLoaded, each of which stores the text, shows a server-failure message when the text
 * matches the error string for its URL, closes the dialog and builds the grid. The adapter sits in
 * a static field so that connectivity changes can be forwarded to it. On resume the static
 * wallpaper video URL is emptied.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;
import corinthians.papeldeparede.vikkynsnorth.api.DownloadCallbacks;
import corinthians.papeldeparede.vikkynsnorth.api.TextDownloadTask;
import corinthians.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

import dialogs.DialogFactory;

import video.carousel.VideoCarouselAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImgAnimFragment extends Fragment implements DownloadCallbacks.DownloadListener, TextDownloadTask.TextResultListener, ConnectivityReceiver.ConnectivityListener {

    public String[] items = new String[0];
    public static String[] entries = new String[0];

    /**
     * result keeps the last text passed to onImageListLoaded; fileList keeps the newline-separated
     * list that setupRecyclerView splits, so it must be set before that method runs.
     */
    String result, fileList;
    private GridLayoutManager gridManager;
    private RecyclerView recyclerView;
    public int index = 0;

    TextView infoText;

    private final List itemList = new ArrayList<>();
    private String label = "";

    Activity activity;
    /**
     * Created in onCreateView, so showLoading and hideLoading may only run after that callback.
     */
    private Dialog loadingDialog;

    // Adapter
    public static VideoCarouselAdapter adapter;

    private CountDownTimer countdown = null;

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    private View rootView;

    /**
     * Shows the dialog, then compares the string from fetchFileList with "Error"; on a match it
     * closes the dialog and shows the failure text, otherwise the dialog stays up until a download
     * callback closes it.
     */
    private void updateErrorVisibility() {
        showLoading();
        if (fetchFileList().equals("Error")) {
            hideLoading();

            infoText.setText(getString(R.string.falha_servidor_imagem));
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    private String fetchFileList() {
        // The URL is the base-url string resource followed by the list file name.
        String[] param = { getString(R.string.baseurl) + "timaoimgsparede8146238anim.txt"};
        return new TextDownloadTask(this)
                .execute(param)
                .toString();
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }

    // Configuração da RecyclerView
    private void setupRecyclerView() {

            // With "a.mp4\nb.mp4" there are two entries; a trailing newline adds no empty entry
            // because String.split drops trailing empty strings.
            String[] stringArray = fileList.split("\n");

            // Criar o adapter
            adapter = new VideoCarouselAdapter(getContext(), new ArrayList<>(Arrays.asList(stringArray)) );
            drawerLayout = rootView.findViewById(R.id.drawerLayout);

            drawerLayout.addDrawerListener(drawerToggle);

            recyclerView = rootView.findViewById(R.id.recy);
            recyclerView.setHasFixedSize(true);

            // Three columns per row.
            gridManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(gridManager);

            // The lines are copied into a new ArrayList, so the adapter gets a resizable list that
            // is separate from the array.
            adapter = new VideoCarouselAdapter(getContext(), new ArrayList<>(Arrays.asList(stringArray)) );
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
                recyclerView.smoothScrollBy(0, 1);
            }
            hideLoading();
    }

    private void showLoading() {
        loadingDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Also stores the host activity in the activity field, which onViewCreated passes to
        // ButterKnife.
        loadingDialog = DialogFactory.createLoadingDialog(activity = getActivity());

        // Clears the tag MenuPrincipal keeps for the fragment on screen.
        MenuPrincipal.currentFragmentTag = "";

        return inflater.inflate(R.layout.img_anim_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        ButterKnife.bind(activity);

        this.rootView = rootView;

        infoText = rootView.findViewById(R.id.txt_informacao);
        // Stays hidden until a failure is reported.
        infoText.setVisibility(View.GONE);

        updateErrorVisibility();

    }

    @Override
    public void onImageListLoaded(String result) {
        this.result = result;

        // A failed download is reported as "Error: " followed by the requested URL.
        if (result.equals("Error: " + getString(R.string.baseurl) + "timaoimgsparede1062849imganim.txt")){
            infoText.setText(getString(R.string.falha_servidor_imagem));
            infoText.setVisibility(View.VISIBLE);
        }

        hideLoading();

        setupRecyclerView();
    }

    @Override
    public void onAnimListResult(String result) {
        // The screen may be gone by the time the list arrives.
        if (!isAdded()) {
            return;
        }
        this.fileList = result;

        if (result.equals("Error: " + getString(R.string.baseurl) + "timaoimgsparede8146238anim.txt")){
            infoText.setText(getString(R.string.falha_servidor_imagem));
            infoText.setVisibility(View.VISIBLE);
        }

        // setupRecyclerView closes the dialog again; calling dismiss on a dialog that is not
        // showing does nothing.
        hideLoading();

        setupRecyclerView();
    }

    /**
     * Hands a connectivity change on to the cards' adapter, which shows the no-connection alert.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Stays null until the first list has arrived and the grid has been built.
        if (adapter != null) {
            adapter.onConnectivityChanged(isConnected);
        }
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

        // Clears the static URL that applyWallpaper in ImgSetWallAnimFragment fills with the
        // chosen video.
        VideoWallpaperServiceURL.url = "";
    }

}
