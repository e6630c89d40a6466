package com.pelvetor.intesishome.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import com.pelvetor.intesishome.R;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Error;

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

    /** Whether temperatures show in Celsius (the "tempUnits" preference). */
    public static boolean isCelsius(Context context) {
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

    /** The card background: on while the unit reports power on, off otherwise (also when unknown). */
    public static int getDeviceBackgroundResource(Context context, Device device) {
        try {
            return device.getStatusPower() ? R.drawable.widget_background_on : R.drawable.widget_background_off;
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            return R.drawable.widget_background_off;
        }
    }

    /**
     * The error the unit reports through ERROR_CODE, or null when the code is 0, missing or
     * invalid. It blocks (severity 1) unless the unit's alarm status says 0 (severity 0).
     */
    public static Error getErrorIfAny(Context context, Device device) {
        int code;
        try {
            code = device.getStatusErrorCode();
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            return null;
        }
        if (code == 0) {
            return null;
        }
        int severity = 1;
        try {
            severity = device.getStatusAlarm() ? 1 : 0;
        } catch (Device.UidNotPresentException | Device.InvalidValueException e) {
            // without an alarm status the reported code counts as blocking
        }
        return new Error(code, severity);
    }

    /** A dialog that names the unit and its error code. */
    public static AlertDialog.Builder getErrorDialog(Activity activity, Device device, Error error) {
        return new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(device.getName())
                .setMessage(activity.getString(R.string.device_error_message, error.getCode()))
                .setPositiveButton(R.string.ok, null);
    }
}
