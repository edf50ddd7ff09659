package utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import corinthians.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

public class WallpaperSetter {

    /**
     * Opens the system's live-wallpaper picker on VideoWallpaperServiceURL; the result comes back
     * to the activity under requestCode.
     */
    public static void launch(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperServiceURL.class));
        activity.startActivityForResult(intent, requestCode);
    }
}
