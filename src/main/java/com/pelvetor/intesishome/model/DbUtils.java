package com.pelvetor.intesishome.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelvetor.intesishome.model.objects.CalendarPattern;
import com.pelvetor.intesishome.model.objects.Device;
import com.pelvetor.intesishome.model.objects.Rule;
import com.pelvetor.intesishome.model.objects.Scene;
import com.pelvetor.intesishome.model.objects.Status;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SQLite store of what the cloud sends: units, their status, scenes, patterns and their
 * rules. Every status write notifies STATUS_URI/&lt;deviceId&gt;/&lt;uid&gt;, once per uid.
 */
public class DbUtils {
    private static final String DB_NAME = "intesishome.db";
    private static final int DB_VERSION = 1;
    private static Helper sHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE devices (id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '',"
                    + " familyId INTEGER NOT NULL DEFAULT 0, \"order\" INTEGER NOT NULL DEFAULT 0, widgets TEXT)");
            db.execSQL("CREATE TABLE status (deviceId INTEGER NOT NULL, uid INTEGER NOT NULL,"
                    + " value INTEGER NOT NULL, PRIMARY KEY (deviceId, uid))");
            db.execSQL("CREATE TABLE patterns (id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE scenes (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL,"
                    + " name TEXT, istimer INTEGER NOT NULL DEFAULT 0, time INTEGER NOT NULL,"
                    + " enabled INTEGER NOT NULL DEFAULT 0, repeat INTEGER NOT NULL DEFAULT 0,"
                    + " deleted INTEGER NOT NULL DEFAULT 0, patternId INTEGER NOT NULL DEFAULT 0,"
                    + " actions TEXT NOT NULL DEFAULT '[]', UNIQUE (id, patternId))");
            db.execSQL("CREATE TABLE rules (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL,"
                    + " patternId INTEGER NOT NULL, weekdays INTEGER NOT NULL DEFAULT 0,"
                    + " startat INTEGER NOT NULL, finishat INTEGER NOT NULL, UNIQUE (id, patternId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (sHelper == null) {
            sHelper = new Helper(context.getApplicationContext());
        }
        return sHelper.getWritableDatabase();
    }

    /** Closes the store, so that a new process (or test) opens it again. */
    public static synchronized void close() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    /** Empties every table (logout). */
    public static void deleteAllTables(Context context) {
        SQLiteDatabase db = db(context);
        for (String table : new String[]{"devices", "status", "patterns", "scenes", "rules"}) {
            db.delete(table, null, null);
        }
    }

    /** Replaces the stored units with these. */
    public static void storeDevices(Context context, List<Device> devices) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete("devices", null, null);
            for (Device device : devices) {
                ContentValues values = new ContentValues();
                values.put("id", device.getId());
                values.put("name", device.getName());
                values.put("familyId", device.getFamilyId());
                values.put("\"order\"", device.getOrder());
                JSONArray widgets = device.getWidgetsJsonArray();
                values.put("widgets", widgets == null ? null : widgets.toString());
                db.insert("devices", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every unit, in its order. */
    public static ArrayList<Device> getDevices(Context context) {
        ArrayList<Device> devices = new ArrayList<>();
        try (Cursor c = db(context).query("devices", null, null, null, null, null, "\"order\", id")) {
            while (c.moveToNext()) {
                devices.add(deviceFrom(c));
            }
        }
        return devices;
    }

    /** The unit with that id, or null when it is not stored. */
    public static Device getDevice(Context context, long deviceId) {
        try (Cursor c = db(context).query("devices", null, "id = ?", new String[]{String.valueOf(deviceId)},
                null, null, null)) {
            return c.moveToFirst() ? deviceFrom(c) : null;
        }
    }

    private static Device deviceFrom(Cursor c) {
        String widgets = c.getString(c.getColumnIndexOrThrow("widgets"));
        JSONArray widgetsArray = null;
        try {
            widgetsArray = widgets == null ? null : new JSONArray(widgets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Device(c.getString(c.getColumnIndexOrThrow("name")), c.getLong(c.getColumnIndexOrThrow("id")),
                c.getInt(c.getColumnIndexOrThrow("familyId")), c.getInt(c.getColumnIndexOrThrow("order")), widgetsArray);
    }

    /** Writes each value and notifies STATUS_URI/&lt;deviceId&gt;/&lt;uid&gt; once per uid written. */
    public static void storeStatus(Context context, List<Status> statusList) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            for (Status status : statusList) {
                ContentValues values = new ContentValues();
                values.put("deviceId", status.getDeviceId());
                values.put("uid", status.getUid());
                values.put("value", status.getValue());
                db.insertWithOnConflict("status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (Status status : statusList) {
            Uri uri = ContentUris.withAppendedId(
                    ContentUris.withAppendedId(ISHContentProvider.STATUS_URI, status.getDeviceId()), status.getUid());
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /** The stored status of a unit, uid to value; empty when there is none. */
    public static HashMap<Long, Long> getUidValueMapFromKnownDevice(Context context, long deviceId) {
        HashMap<Long, Long> map = new HashMap<>();
        try (Cursor c = db(context).query("status", new String[]{"uid", "value"}, "deviceId = ?",
                new String[]{String.valueOf(deviceId)}, null, null, null)) {
            while (c.moveToNext()) {
                map.put(c.getLong(0), c.getLong(1));
            }
        }
        return map;
    }

    /** Replaces the stored scenes (standalone and of patterns) with these. */
    public static void storeScenes(Context context, List<Scene> scenes) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete("scenes", null, null);
            for (Scene scene : scenes) {
                ContentValues values = new ContentValues();
                values.put("id", scene.getId());
                values.put("name", scene.getName());
                values.put("istimer", scene.getIsTimer());
                values.put("time", scene.getTimeAsLong());
                values.put("enabled", scene.getEnabled());
                values.put("repeat", scene.getRepeat());
                values.put("deleted", scene.getDeleted());
                values.put("patternId", scene.getPatternId());
                values.put("actions", scene.getActions());
                db.insertWithOnConflict("scenes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The scenes of a pattern; Scene.NO_PATTERN gives the standalone ones. */
    public static ArrayList<Scene> getScenes(Context context, int patternId) {
        ArrayList<Scene> scenes = new ArrayList<>();
        try (Cursor c = db(context).query("scenes", null, "patternId = ?", new String[]{String.valueOf(patternId)},
                null, null, "time, id")) {
            while (c.moveToNext()) {
                scenes.add(new Scene(c.getInt(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("name")),
                        c.getInt(c.getColumnIndexOrThrow("istimer")), new Date(c.getLong(c.getColumnIndexOrThrow("time"))),
                        c.getInt(c.getColumnIndexOrThrow("enabled")), c.getInt(c.getColumnIndexOrThrow("repeat")),
                        c.getInt(c.getColumnIndexOrThrow("deleted")), patternId,
                        c.getString(c.getColumnIndexOrThrow("actions"))));
            }
        }
        return scenes;
    }

    /** Replaces the stored patterns and their rules with these. */
    public static void storePatterns(Context context, List<CalendarPattern> patterns, List<Rule> rules) {
        SQLiteDatabase db = db(context);
        db.beginTransaction();
        try {
            db.delete("patterns", null, null);
            db.delete("rules", null, null);
            for (CalendarPattern pattern : patterns) {
                ContentValues values = new ContentValues();
                values.put("id", pattern.getId());
                values.put("name", pattern.getName());
                db.insert("patterns", null, values);
            }
            for (Rule rule : rules) {
                ContentValues values = new ContentValues();
                values.put("id", rule.getId());
                values.put("patternId", rule.getPatternId());
                values.put("weekdays", rule.getWeekdays());
                values.put("startat", rule.getStartDate().getTime());
                values.put("finishat", rule.getFinishDate().getTime());
                db.insertWithOnConflict("rules", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        CalendarPattern.refreshCalendarRulesView(context);
    }

    public static ArrayList<CalendarPattern> getPatterns(Context context) {
        ArrayList<CalendarPattern> patterns = new ArrayList<>();
        try (Cursor c = db(context).query("patterns", new String[]{"id", "name"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                patterns.add(new CalendarPattern(c.getInt(0), c.getString(1)));
            }
        }
        return patterns;
    }

    /** The rules of a pattern; empty when it has none. */
    public static ArrayList<Rule> getRulesFromPatternId(Context context, int patternId) {
        ArrayList<Rule> rules = new ArrayList<>();
        try (Cursor c = db(context).query("rules", new String[]{"id", "weekdays", "startat", "finishat"},
                "patternId = ?", new String[]{String.valueOf(patternId)}, null, null, "id")) {
            while (c.moveToNext()) {
                rules.add(new Rule(c.getInt(0), patternId, c.getInt(1), new Date(c.getLong(2)), new Date(c.getLong(3))));
            }
        }
        return rules;
    }
}
