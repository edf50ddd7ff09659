package corinthians.papeldeparede.vikkynsnorth.api;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a text file in the background and hands its content to the listener on the main
 * thread. A failed download hands on "Error: " followed by the URL.
 */
public class DownloadCallbacks extends AsyncTask<String, Void, String> {

    private final DownloadListener listener;

    public DownloadCallbacks(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "Error: " + urls[0];
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onImageListLoaded(result);
    }

    public interface DownloadListener {
        void onImageListLoaded(String result);
    }
}
