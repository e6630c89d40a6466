package com.pelvetor.intesishome;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** A user's action on a control or screen, logged to Firebase Analytics. */
public class AnalyticsActions {
    /**
     * Logs the action with an optional label (a unit or scene name) and an optional number (any
     * of int, long or Long; null for none).
     */
    public static void trackAction(Context context, String action, String label, Number value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        if (label != null) {
            params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, label);
        }
        if (value != null) {
            params.putLong(FirebaseAnalytics.Param.VALUE, value.longValue());
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
