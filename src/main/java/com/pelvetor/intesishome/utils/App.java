/*
 * Static helpers that act on a context's resources and package: switching the app language,
 * reading the version name, and telling a large screen by its physical diagonal.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class App {
    /** Applies a language tag (such as "es") to the context's resources. */
    public static void setLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        // Also sets the JVM default, so formatting with the default locale follows the chosen
        // language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a version that cannot be read.
            return "";
        }
    }

    /** True when the screen's diagonal is at least the given number of inches. */
    public static boolean isTabletInterface(Context context, double inches) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels over dots per inch give inches; for example 1200 by 1920 pixels at 240 dpi is 5
        // by 8 inches, a diagonal of about 9.43.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= inches;
    }
}
