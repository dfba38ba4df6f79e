/*
 * Bridges connectivity broadcasts to a listener by checking ConnectivityUtil on each one.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbetix.gamelauncher.util.ConnectivityUtil;

/**
 * Tells its listener, on each connectivity broadcast, whether the network is now up or down.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    private ConnectivityListener listener;

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts received before setListener runs are dropped.
        if (listener == null) {
            return;
        }
        // A connecting network counts as up, so onConnected can come before traffic is possible,
        // and repeated broadcasts can repeat the same call.
        if (ConnectivityUtil.isConnected(context)) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }
}
