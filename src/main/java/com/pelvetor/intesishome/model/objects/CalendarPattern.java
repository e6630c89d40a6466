package com.pelvetor.intesishome.model.objects;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelvetor.intesishome.model.ISHContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A calendar pattern: its rules say on which days it applies, and its scenes run on those days.
 * The rules and scenes are kept in their own tables by pattern id.
 */
public class CalendarPattern {
    /** Observed by the pattern screen: a change here means its rules must be drawn again. */
    public static final Uri PATTERNS_URI = Uri.parse("content://" + ISHContentProvider.AUTHORITY + "/patterns");
    /** The day the pattern screen shows, kept apart from the database (yyyy-MM-dd). */
    public static final String KEY_SELECTED_DAY = "calendarSelectedDay";

    private final int mId;
    private final String mName;

    public CalendarPattern(int id, String name) {
        mId = id;
        mName = name;
    }

    public CalendarPattern(JSONObject patternObject) {
        this(patternObject.optInt("id", 0), patternObject.optString("name", ""));
    }

    public int getId() { return mId; }

    public String getName() { return mName; }

    public static ArrayList<CalendarPattern> getAllPatterns(JSONObject resultObject) {
        ArrayList<CalendarPattern> patterns = new ArrayList<>();
        JSONArray patternsArray = resultObject.optJSONArray("patterns");
        if (patternsArray != null) {
            for (int i = 0; i < patternsArray.length(); i++) {
                try {
                    patterns.add(new CalendarPattern(patternsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return patterns;
    }

    /** Forgets the calendar state kept outside the database (logout). */
    public static void resetCalendarInformation(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_SELECTED_DAY).commit();
    }

    /** Tells the pattern screen to draw its rules again. */
    public static void refreshCalendarRulesView(Context context) {
        context.getContentResolver().notifyChange(PATTERNS_URI, null);
    }
}
