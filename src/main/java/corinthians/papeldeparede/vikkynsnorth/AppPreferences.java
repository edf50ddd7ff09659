package corinthians.papeldeparede.vikkynsnorth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in one SharedPreferences file. Texts default to empty and counts
 * to zero.
 */
public class AppPreferences {

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The one instance for the application that the given context belongs to.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getSessionId() {
        return preferences.getString("session_id", "");
    }

    public void setSessionId(String sessionId) {
        putString("session_id", sessionId);
    }

    public String getStartDate() {
        return preferences.getString("start_date", "");
    }

    public void setStartDate(String startDate) {
        putString("start_date", startDate);
    }

    public void setCurrentScreen(String currentScreen) {
        putString("current_screen", currentScreen);
    }

    /**
     * The time of the last interstitial dismissed, as yyyy-MM-dd HH:mm:ss.
     */
    public String getLastAdTime() {
        return preferences.getString("last_ad_time", "");
    }

    public void setLastAdTime(String lastAdTime) {
        putString("last_ad_time", lastAdTime);
    }

    /**
     * How many images have been opened from the grid.
     */
    public int getOpenCount() {
        return preferences.getInt("open_count", 0);
    }

    public void setOpenCount(int openCount) {
        putInt("open_count", openCount);
    }

    public void setLastSelection(String lastSelection) {
        putString("last_selection", lastSelection);
    }

    public void setVideoPath(String videoPath) {
        putString("video_path", videoPath);
    }

    /**
     * "Sim" once an animated wallpaper has been asked for.
     */
    public void setAnimatedFlag(String animatedFlag) {
        putString("animated_flag", animatedFlag);
    }

    public void setImagePath(String imagePath) {
        putString("image_path", imagePath);
    }

    public void setClickState(String clickState) {
        putString("click_state", clickState);
    }

    /**
     * How many videos have been opened from the animated list.
     */
    public int getNavigationCount() {
        return preferences.getInt("navigation_count", 0);
    }

    public void setNavigationCount(int navigationCount) {
        putInt("navigation_count", navigationCount);
    }

    public void setNavigationState(String navigationState) {
        putString("navigation_state", navigationState);
    }
}
