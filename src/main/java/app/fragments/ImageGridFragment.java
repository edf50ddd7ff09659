/*
 * Shows a three-column grid of images from a list fetched as newline-separated text, and opens
 * WallpaperFragment when an entry is tapped, sometimes after a full-screen interstitial.
 * onCreateView builds the loading dialog, onViewCreated shows it and starts the download, and
 * onImageListLoaded receives the text, fills the adapter and hides the dialog. onImageSelected
 * checks connectivity first. When online and enough time has passed since the last ad, it shows
 * the first filled ad slot in InterstitialAdHolder and opens the image from that ad's callback;
 * when offline, a one-second timer waits for the connection before showing a dialog. Much of the
 * state is static, so every instance shares the loading dialog, the selected image, the adapter
 * and the retry timer.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import video.carousel.ImageAdapter;
import ads.InterstitialAdHolder;
import corinthians.papeldeparede.vikkynsnorth.AppPreferences;
import corinthians.papeldeparede.vikkynsnorth.ConnectivityReceiver;
import corinthians.papeldeparede.vikkynsnorth.MenuPrincipal;
import corinthians.papeldeparede.vikkynsnorth.R;
import corinthians.papeldeparede.vikkynsnorth.StorageUtils;
import corinthians.papeldeparede.vikkynsnorth.api.DownloadCallbacks;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import dialogs.DialogFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Passed as the listener to both DownloadCallbacks and ImageAdapter, so the download result
 * arrives in onImageListLoaded and grid taps arrive in onImageSelected.
 */
public class ImageGridFragment extends Fragment implements
        DownloadCallbacks.DownloadListener, ImageAdapter.OnImageClickListener {

    /**
     * Static so that dismissNoInternetDialog, itself static, can reach it. It stays null until a
     * retry timer reaches onFinish, and after that it holds the dialog shown most recently.
     */
    static androidx.appcompat.app.AlertDialog noInternetDialog;
    /**
     * Rebuilt on every setupImageGrid call. Because it is public and static, it refers to the
     * adapter of whichever instance loaded its list last.
     */
    public static ImageAdapter imageAdapter;
    /**
     * Set to the tapped entry just before each transaction to WallpaperFragment, on every path in
     * onImageSelected that opens it.
     */
    public static String selectedImage;
    /**
     * Cleared by every refreshConnectionState call and set to "*" when a retry timer finishes and
     * shows the no-internet dialog.
     */
    static String retryState = "";
    /**
     * Holds the last result of ConnectivityReceiver.isConnected(). Callers read it right after
     * refreshConnectionState, so it is never older than the current check.
     */
    static boolean hasConnection;
    /**
     * Holds the timer from the latest startRetryTimer call; each new call overwrites the reference
     * to the previous timer.
     */
    static CountDownTimer retryTimer;
    /**
     * Static and reassigned in every onCreateView, so show and hide calls act on the dialog of the
     * view created most recently.
     */
    private static Dialog loadingDialog;
    TextView infoText;
    RecyclerView recyclerView;
    Activity activity;
    /**
     * Raw list text handed to onImageListLoaded; setupImageGrid splits it into grid entries.
     */
    String imageListText;
    /**
     * Set in onViewCreated; setupImageGrid looks up the drawer and the recycler view inside it.
     */
    private View rootView;
    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Clears retryState and samples connectivity once. onImageSelected and each retry tick call it
     * before they read hasConnection.
     */
    private static void refreshConnectionState() {
        retryState = "";
        hasConnection = ConnectivityReceiver.isConnected();
    }

    /**
     * Requires onCreateView to have run, because loadingDialog is created there.
     */
    private void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Static so it can be posted as a method reference that captures no fragment instance; it
     * closes whatever dialog the field holds when the post runs.
     */
    private static void dismissNoInternetDialog() {
        // The dialog is only created when the connection check times out.
        if (noInternetDialog != null) {
            noInternetDialog.dismiss();
        }
    }

    /**
     * Posts the dismissal 5000 ms ahead on a Handler bound to the calling thread's looper.
     * startRetryTimer calls this before starting its one-second timer, so a dialog shown at about
     * 1000 ms stays up roughly 4000 ms. If the connection returns first and no dialog appears, the
     * post still runs and finds either null or an older dialog.
     */
    private static void scheduleNoInternetDismiss() {
        new Handler().postDelayed(ImageGridFragment::dismissNoInternetDialog, 5000);
    }

    /**
     * Null-safe, because no timer exists until the first offline tap calls startRetryTimer.
     */
    private static void cancelRetryTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    /**
     * Starts DownloadCallbacks with this fragment as the listener, for the base URL string
     * resource followed by a fixed file name. The list itself arrives later in onImageListLoaded.
     * The value returned here is the toString of whatever execute returns, and updateErrorView
     * compares it with "Error".
     */
    private String downloadImageList() {
        return new DownloadCallbacks(this).execute(
                getString(R.string.baseurl) + "timaoimgsparede4157348papeu.txt"
        ).toString();
    }

    /**
     * Runs only after onImageListLoaded has stored the text and onViewCreated has stored rootView.
     * Each line becomes one entry, and String.split drops trailing empty pieces: "a.jpg\nb.jpg\n"
     * gives two entries, while a blank line in the middle still yields an empty entry.
     */
    private void setupImageGrid() {
        drawerLayout = rootView.findViewById(R.id.drawerLayout);
        drawerLayout.addDrawerListener(this.drawerToggle);

        recyclerView = rootView.findViewById(R.id.recy);
        recyclerView.setHasFixedSize(true);
        // Three cells per row, with the activity as context.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // One image entry per line of the downloaded list
        imageAdapter = new ImageAdapter(requireContext(), new ArrayList<>(
                Arrays.asList(imageListText.split("\n"))
        ), this);
        if (recyclerView != null) {
            recyclerView.setAdapter(imageAdapter);
        }
        // The adapter's refresh runs once it has been created with the full list; after that the
        // loading dialog is closed, since the grid is ready.
        imageAdapter.refresh();
        hideLoadingDialog();
    }

    /**
     * Called by updateErrorView before the download starts; onCreateView must already have created
     * the dialog.
     */
    private void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A check still running would build its dialog on a detached fragment.
        cancelRetryTimer();
    }

    /**
     * Only defers to the superclass; the retry timer is stopped in onDestroy, not here.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including a back press from the
        // WallpaperFragment that onImageSelected pushes onto the back stack.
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

    /**
     * Keeps the view for setupImageGrid, hides the info text until a failure is known and starts
     * loading. The loading dialog this uses was created in onCreateView, which always runs first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        infoText = view.findViewById(R.id.texto_informacao);
        infoText.setVisibility(View.GONE);
        updateErrorView();
    }

    /**
     * Shows the loading dialog, then starts the download. If the returned value equals "Error",
     * the dialog is hidden and the server-failure text is shown at once. Otherwise the text stays
     * hidden and the dialog stays up until onImageListLoaded or setupImageGrid closes it.
     */
    private void updateErrorView() {
        showLoadingDialog();
        if (downloadImageList().equals("Error")) {
            hideLoadingDialog();
            infoText.setText(getString(R.string.falha_servidor_imagem));
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    // Waits a second for the connection to come back before showing the no-internet dialog
    private void startRetryTimer() {
        // The dismissal is scheduled before the timer starts, so its 5000 ms count from the tap,
        // not from the moment the dialog appears.
        scheduleNoInternetDismiss();
        // Total time and tick interval are both 1000 ms, which gives a short window of ticks to
        // notice a returning connection before onFinish runs.
        retryTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onFinish() {
                // Records that this retry ended in the no-internet dialog.
                retryState = "*";
                // requireActivity throws if the fragment is detached when the timer ends;
                // onDestroy cancels the timer to keep that from happening.
                LayoutInflater inflater = LayoutInflater.from(requireActivity());
                View dialogView = inflater.inflate(R.layout.check_internet_dialog, null);
                // Built with the activity captured in onCreateView, while the layout is inflated
                // from requireActivity.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(dialogView);
                // Stored in the static field so the dismissal posted by scheduleNoInternetDismiss
                // can close it.
                noInternetDialog = builder.create();
                noInternetDialog.show();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick samples connectivity again. Once the connection is back, the timer is
                // cancelled, so onFinish is not reached and no dialog is shown.
                refreshConnectionState();
                if (hasConnection) {
                    cancelRetryTimer();
                }
            }
        }.start();
    }

    /**
     * Receives the downloaded text. The failure string matched here is "Error: " followed by the
     * same URL that downloadImageList requested, and a match shows the server-failure text. In
     * both cases the loading dialog is hidden and setupImageGrid runs on the received text.
     */
    @Override
    public void onImageListLoaded(String result) {
        // The screen may be gone by the time the list arrives.
        if (!isAdded()) {
            return;
        }
        // Must be stored before setupImageGrid, which splits this field rather than the parameter.
        imageListText = result;
        if (result.equals("Error: " + getString(R.string.baseurl) + "timaoimgsparede4157348papeu.txt")) {
            infoText.setText(getString(R.string.falha_servidor_imagem));
            infoText.setVisibility(View.VISIBLE);
        }
        hideLoadingDialog();
        setupImageGrid();
    }

    /**
     * Decides how to open the tapped entry. Online and past the interval, the first filled ad slot
     * is shown and navigation waits for its callback. Online but within the interval, the image
     * opens at once with no ad. Offline, nothing opens and a retry timer starts.
     */
    @Override
    public void onImageSelected(final String imageUrl) {
        // Refreshes hasConnection for this tap and clears retryState.
        refreshConnectionState();
        if (hasConnection) {
            // Show the first available interstitial before opening the image, then load the next one
            if (StorageUtils.elapsedSince(AppPreferences.getInstance(requireContext()).getLastAdTime()) > 2) {
                // Slots are checked in the order first, second, third, fourth, and at most one ad
                // is shown per tap.
                if (InterstitialAdHolder.firstAd != null) {
                    InterstitialAdHolder.firstAd.show(activity);
                    // Everything after the tap happens in these handlers: both dismissal and
                    // failure to show end at WallpaperFragment.
                    InterstitialAdHolder.firstAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // The timestamp is stored as local-time text in yyyy-MM-dd HH:mm:ss;
                            // this text is what the interval check above reads back through
                            // getLastAdTime.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            // requireContext throws if the fragment was detached while the ad was
                            // on screen.
                            AppPreferences.getInstance(requireContext()).setLastAdTime(dateFormat.format(date));
                            // Recorded before the transaction, so the tapped entry is already set
                            // when the new wallpaper screen is pushed.
                            selectedImage = imageUrl;
                            // A count of zero marks the first image opened in this install's
                            // stored preferences. Later opens also clear the last selection and
                            // hide the loading dialog. Either way the count grows by one.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                // If instantiation throws, the stack trace is printed and
                                // currentFragment keeps its previous value, which the transaction
                                // below then shows.
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Replaces the frameLayout content with a slide animation and adds the
                            // change to the back stack, so a back press returns to this grid.
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // The shown ad is discarded and the holder is asked to load the second
                            // slot. With the first slot now empty, the next qualifying tap falls
                            // through to the second slot if it is filled by then.
                            InterstitialAdHolder.firstAd = null;
                            InterstitialAdHolder.loadSecondAd(activity);
                        }

                        // Nothing is done when the ad appears; the image opens only on dismissal
                        // or failure.
                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        // This opens the image exactly as the dismissal does but stores no new ad
                        // time. The interval check on the next tap therefore still passes, and another
                        // slot can be tried right away.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Recorded before the transaction, as in the dismissal handler above.
                            selectedImage = imageUrl;
                            // Same open-count rule as in the dismissal handler: the count rises by
                            // one either way.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Same slide-in replacement with a back-stack entry as on dismissal.
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // Even on failure this slot is emptied and the next one is loaded, so
                            // one ad that cannot show does not stop the rotation.
                            InterstitialAdHolder.firstAd = null;
                            InterstitialAdHolder.loadSecondAd(activity);
                        }
                    });
                } else if (InterstitialAdHolder.secondAd != null) {
                    InterstitialAdHolder.secondAd.show(activity);
                    // Same handlers as for the first slot. They differ only in emptying the second
                    // slot and loading the third.
                    InterstitialAdHolder.secondAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            // Stamped only on dismissal, so the interval restarts from here.
                            AppPreferences.getInstance(requireContext()).setLastAdTime(dateFormat.format(date));
                            selectedImage = imageUrl;
                            // Same open-count rule as in the first slot's dismissal handler.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Pushes the wallpaper screen with a back-stack entry, as for the
                            // first slot.
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // Second rotation step: the second slot is emptied and the third is
                            // requested.
                            InterstitialAdHolder.secondAd = null;
                            InterstitialAdHolder.loadThirdAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        // As for the first slot, failure opens the image without storing a new ad
                        // time, so the next tap may try another slot right away.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            selectedImage = imageUrl;
                            // Same open-count rule as in the dismissal handlers.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // Same rotation as on dismissal: the second slot is emptied and the
                            // third is requested.
                            InterstitialAdHolder.secondAd = null;
                            InterstitialAdHolder.loadThirdAd(activity);
                        }
                    });
                } else if (InterstitialAdHolder.thirdAd != null) {
                    InterstitialAdHolder.thirdAd.show(activity);
                    // Same handlers again; they differ only in emptying the third slot and
                    // requesting the fourth.
                    InterstitialAdHolder.thirdAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            // Stamps the ad time on dismissal only, which restarts the interval.
                            AppPreferences.getInstance(requireContext()).setLastAdTime(dateFormat.format(date));
                            selectedImage = imageUrl;
                            // Same open-count rule as in the earlier slots.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // Third rotation step: the third slot is emptied and the fourth is
                            // requested.
                            InterstitialAdHolder.thirdAd = null;
                            InterstitialAdHolder.loadFourthAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        // Failure opens the image without a new ad time, as in the earlier slots.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            selectedImage = imageUrl;
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            // The third slot is emptied and the fourth requested, exactly as on
                            // dismissal.
                            InterstitialAdHolder.thirdAd = null;
                            InterstitialAdHolder.loadFourthAd(activity);
                        }
                    });
                } else if (InterstitialAdHolder.fourthAd != null) {
                    InterstitialAdHolder.fourthAd.show(activity);
                    // Same handlers once more; this slot wraps the rotation round to the first.
                    InterstitialAdHolder.fourthAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            // Stamps the ad time on dismissal only.
                            AppPreferences.getInstance(requireContext()).setLastAdTime(dateFormat.format(date));
                            selectedImage = imageUrl;
                            // Same open-count rule as in the earlier slots.
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            InterstitialAdHolder.fourthAd = null;
                            // The fourth slot wraps round to load the first, so a full cycle runs
                            // first, second, third, fourth, then first again.
                            InterstitialAdHolder.loadFirstAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        // Failure opens the image with no new ad time, as in the other slots.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            selectedImage = imageUrl;
                            if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                AppPreferences.getInstance(activity).setLastSelection("");
                                hideLoadingDialog();
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                                try {
                                    MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            FragmentTransaction fragmentTransaction2 = requireActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction2.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                            fragmentTransaction2.addToBackStack(null);
                            fragmentTransaction2.commit();
                            InterstitialAdHolder.fourthAd = null;
                            // The fourth slot is emptied and loading starts over at the first
                            // slot, the same wrap as on dismissal.
                            InterstitialAdHolder.loadFirstAd(activity);
                        }
                    });
                } else {
                    // No slot is filled, so the image opens at once on this tap without waiting
                    // for any callback.
                    selectedImage = imageUrl;
                    // Same open-count rule as in the ad handlers.
                    if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                        AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                        AppPreferences.getInstance(activity).setLastSelection("");
                        hideLoadingDialog();
                        MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                        try {
                            MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                        MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                        try {
                            MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                        try {
                            MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Same slide-in replacement with a back-stack entry as in the ad handlers.
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // No interstitial ready: reset all slots and start loading again
                    InterstitialAdHolder.firstAd = null;
                    InterstitialAdHolder.secondAd = null;
                    InterstitialAdHolder.thirdAd = null;
                    InterstitialAdHolder.fourthAd = null;
                    // Only the first slot is requested here; each later slot is requested when the
                    // ad before it is dismissed or fails to show.
                    InterstitialAdHolder.loadFirstAd(activity);
                }
            } else {
                // Within the interval the image opens at once, and the ad slots are left as they
                // are.
                selectedImage = imageUrl;
                // Same open-count rule as in the other paths.
                if (AppPreferences.getInstance(activity).getOpenCount() > 0) {
                    AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                    AppPreferences.getInstance(activity).setLastSelection("");
                    hideLoadingDialog();
                    MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                    try {
                        MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppPreferences.getInstance(activity).setOpenCount(AppPreferences.getInstance(activity).getOpenCount() + 1);
                    MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                    try {
                        MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MenuPrincipal.currentFragmentClass = WallpaperFragment.class;
                    try {
                        MenuPrincipal.currentFragment = WallpaperFragment.class.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Pushes the wallpaper screen with a back-stack entry, as on every other opening
                // path.
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frameLayout, MenuPrincipal.currentFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {
            // refreshConnectionState at the top of this method cleared retryState, so at this
            // point the check passes and a timer starts for each offline tap.
            if (TextUtils.isEmpty(retryState)) {
                startRetryTimer();
            }
        }
    }

    /**
     * Runs before onViewCreated, so the activity and loading dialog exist before any show, hide or
     * ad call uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Replaces the static dialog that all instances share.
        loadingDialog = DialogFactory.createLoadingDialog(activity);
        // Cleared each time this grid's view is created, before the layout is inflated.
        MenuPrincipal.currentFragmentTag = "";
        return inflater.inflate(R.layout.img_est_fragment, container, false);
    }
}
