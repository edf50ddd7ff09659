package corinthians.papeldeparede.vikkynsnorth;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. While resumed it listens for connectivity changes and hands them
 * to itself when it is a ConnectivityListener.
 */
public class BaseActivity extends AppCompatActivity {

    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof ConnectivityReceiver.ConnectivityListener) {
            connectivityReceiver = new ConnectivityReceiver((ConnectivityReceiver.ConnectivityListener) this);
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
