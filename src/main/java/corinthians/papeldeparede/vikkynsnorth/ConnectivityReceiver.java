package corinthians.papeldeparede.vikkynsnorth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the device is connected each time connectivity changes. Any screen
 * can also ask isConnected directly.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onConnectivityChanged(isConnected());
    }

    /**
     * Reads the active network from the application context that MenuPrincipal stores in onCreate.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MenuPrincipal.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
