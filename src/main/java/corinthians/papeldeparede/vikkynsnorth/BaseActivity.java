package corinthians.papeldeparede.vikkynsnorth;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's activities. While resumed it listens for connectivity changes and hands them
 * to itself when it is a ConnectivityListener, and to its added fragments that are listeners too.
 */
public class BaseActivity extends AppCompatActivity {

    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof ConnectivityReceiver.ConnectivityListener) {
            connectivityReceiver = new ConnectivityReceiver(isConnected -> {
                ((ConnectivityReceiver.ConnectivityListener) this).onConnectivityChanged(isConnected);
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ConnectivityReceiver.ConnectivityListener) {
                        ((ConnectivityReceiver.ConnectivityListener) fragment).onConnectivityChanged(isConnected);
                    }
                }
            });
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onPause() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onPause();
    }
}
