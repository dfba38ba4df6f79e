package permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermission {

    /**
     * Whether the app may draw over other apps; always granted below API 23.
     */
    public static boolean isGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
