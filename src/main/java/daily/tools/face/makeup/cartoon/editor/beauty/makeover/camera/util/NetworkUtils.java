/*
 * Checks connectivity once through the system ConnectivityManager, reporting whether the active
 * network is connected at the moment of the call. It does not test whether any server can be
 * reached.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** Whether the device has a connected network right now (needs ACCESS_NETWORK_STATE). */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network info when there is no default network, in airplane mode for
        // example, so that case gives false as well.
        return info != null && info.isConnected();
    }
}
