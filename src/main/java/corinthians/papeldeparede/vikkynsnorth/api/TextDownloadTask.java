package corinthians.papeldeparede.vikkynsnorth.api;

/**
 * The same download as DownloadCallbacks, for a listener of the animated list.
 */
public class TextDownloadTask extends DownloadCallbacks {

    public TextDownloadTask(TextResultListener listener) {
        super(listener::onAnimListResult);
    }

    public interface TextResultListener {
        void onAnimListResult(String result);
    }
}
