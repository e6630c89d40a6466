package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Bits and display formats of unit values. Temperatures arrive in tenths of a degree Celsius and
 * show in the unit that the "tempUnits" preference chooses (true, the default, is Celsius).
 */
public class DeviceUtils {
    private static final String INVALID_TEMP = "--";

    /** Whether the bit at that position, counted from the least significant one, is set. */
    public static boolean checkBit(long value, int bit) {
        return ((value >> bit) & 1) == 1;
    }

    private static boolean isCelsius(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tempUnits", true);
    }

    /**
     * A temperature in tenths of a degree Celsius. In Fahrenheit, conversion type 0 keeps one
     * decimal and any other rounds to the whole degree, as the unit's own display does.
     */
    public static String formatTemp(Context context, long tenths, long fahrenheitType) {
        double celsius = tenths / 10.0;
        if (isCelsius(context)) {
            return String.format(Locale.US, "%.1f\u00b0C", celsius);
        }
        double fahrenheit = celsius * 9 / 5 + 32;
        return fahrenheitType == 0 ? String.format(Locale.US, "%.1f\u00b0F", fahrenheit)
                : String.format(Locale.US, "%d\u00b0F", Math.round(fahrenheit));
    }

    public static String formatInvalidTemp(Context context) {
        return INVALID_TEMP + (isCelsius(context) ? "\u00b0C" : "\u00b0F");
    }

    /** A signed temperature difference in tenths of a degree Celsius, such as "+1.5°C". */
    public static String formatTempIncrement(Context context, long tenths) {
        double celsius = tenths / 10.0;
        if (isCelsius(context)) {
            return String.format(Locale.US, "%+.1f\u00b0C", celsius);
        }
        return String.format(Locale.US, "%+.1f\u00b0F", celsius * 9 / 5);
    }

    public static String formatPowerWatts(long watts) {
        return watts >= 1000 ? String.format(Locale.US, "%.2f kW", watts / 1000.0) : watts + " W";
    }

    public static String formatPowerWattsHour(long wattsHour) {
        return wattsHour >= 1000 ? String.format(Locale.US, "%.2f kWh", wattsHour / 1000.0) : wattsHour + " Wh";
    }
}
