package corinthians.papeldeparede.vikkynsnorth.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The live wallpaper: plays the chosen video in a loop on the wallpaper's surface.
 */
public class VideoWallpaperServiceURL extends WallpaperService {

    /**
     * The video to play, set when the user applies it in ImgSetWallAnimFragment.
     */
    public static String url;

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            player.setOnPreparedListener(MediaPlayer::start);
            try {
                player.setDataSource(url);
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
