/*
 * Static helpers that forward a camera permission check to the scanner activity and create a new
 * Wi-Fi network specifier builder.
 */
package com.pelvetor.intesishome.activities;

import android.net.wifi.WifiNetworkSpecifier;

public final class ActivityPermissionHelper {
    public static int checkSelfPermission(BarcodeScannerActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static WifiNetworkSpecifier.Builder createWifiNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
