package com.pelvetor.intesishome;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's fixed texts and pages, and its settings that point at other machines: each setting is
 * a string resource (res/values/config.xml) that the default SharedPreferences may override under
 * the same key.
 */
public class AppConstants {
    public static final String appTitle = "Pelvetor Home";
    public static final boolean hasHelp = true;
    /** Pages shipped in the app's assets, shown by WebViewActivity. */
    public static final String helpEndpoint = "file:///android_asset/help.html";
    public static final String termsEndpoint = "file:///android_asset/terms.html";
    public static final String wifiConfigEndpoint = "file:///android_asset/wifi_help.html";

    public static final String KEY_CLOUD_URL = "cloud_url";
    public static final String KEY_CLOUD_TCP_HOST = "cloud_tcp_host";
    public static final String KEY_CLOUD_TCP_PORT = "cloud_tcp_port";
    public static final String KEY_UNIT_AP_URL = "unit_ap_url";

    /** The setting under that key: the stored override, or else the resource. */
    public static String setting(Context context, String key, int resId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(resId));
    }

    public static String cloudUrl(Context context) {
        return setting(context, KEY_CLOUD_URL, R.string.cloud_url);
    }

    public static String cloudTcpHost(Context context) {
        return setting(context, KEY_CLOUD_TCP_HOST, R.string.cloud_tcp_host);
    }

    public static int cloudTcpPort(Context context) {
        return Integer.parseInt(setting(context, KEY_CLOUD_TCP_PORT, R.string.cloud_tcp_port));
    }

    public static String unitApUrl(Context context) {
        return setting(context, KEY_UNIT_AP_URL, R.string.unit_ap_url);
    }
}
