package ch.ethz.idsc.unifiedcloudstorage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import ch.ethz.idsc.unifiedcloudstorage.R;

/**
 * When the network state changes, this broadcast receiver writes that into the Shared Preferences
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkAllowed(context);
    }

    /**
     * Recomputes the allowed flag, stores it for isNetworkAllowed, and shows a toast on every
     * call.
     */
    public static void updateNetworkAllowed(Context context) {
        SharedPreferences networkPrefs =
                context.getSharedPreferences("networkAllowedPref", Context.MODE_PRIVATE);
        boolean networkAllowed = calculateNetworkAllowed(context);
        // clear() removes every other key in this file first, so only "networkPref" ever remains.
        // apply() updates the in-memory value at once and writes to disk later.
        networkPrefs.edit().clear().putBoolean("networkPref", networkAllowed).apply();
        //Context.MODE_PRIVATE is -> accessible from only one app
        if(networkAllowed){
            Toast.makeText(context,
                    R.string.network_available, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context,
                    R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean calculateNetworkAllowed(Context context) {
        boolean networkAllowed = false;
        //check preferences whether only wifi should be used or not
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the user never set the option, wifi-only is assumed, so mobile data stays
        // disallowed by default.
        boolean wifionly = defaultPrefs.getBoolean(context.getResources().getString(R.string.prefs_key_wifi_only), true);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which leaves networkAllowed false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // true if connected to some network
        if (ni != null) {
            // true if there is a network and we are connected to wifi
            boolean connectedToWifi = ((ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isConnected());
            // true if there is a network and we are connected to cell
            boolean connectedToCell = ((ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni.isConnected());
            // Network types other than wifi and mobile are never allowed, whatever the setting.
            if (wifionly) {
                networkAllowed = connectedToWifi;
            } else {
                //use every network
                networkAllowed = (connectedToWifi || connectedToCell);
            }
        }
        return networkAllowed;
    }

    public static boolean isNetworkAllowed(Context context) {
        SharedPreferences networkPrefs = context.getSharedPreferences("networkAllowedPref", Context.MODE_PRIVATE);
        // Reads false until updateNetworkAllowed has stored a value at least once.
        return networkPrefs.getBoolean("networkPref",false);
    }
}
