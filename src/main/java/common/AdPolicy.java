/*
 * Checks the active network: getActiveNetworkInfo gives null when there is none, which counts as
 * offline, as does a network that isn't connected.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdPolicy {
    /** Ads show only while the device is online. */
    public static boolean shouldShowAds(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
