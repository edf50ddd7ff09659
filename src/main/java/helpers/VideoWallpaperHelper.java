package helpers;

import android.app.Activity;

/**
 * Kept by the screens that work with the video wallpaper, for the activity they run in.
 */
public class VideoWallpaperHelper {

    private final Activity activity;

    public VideoWallpaperHelper(Activity activity) {
        this.activity = activity;
    }
}
