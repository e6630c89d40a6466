/*
 * Declares the provider authority and the status URI that change notifications are posted under.
 * The provider holds no data of its own: each query, type lookup and insert returns null, and each
 * delete and update returns 0.
 */
package com.pelvetor.intesishome.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The database's notification channel. DbUtils writes the tables itself and notifies
 * STATUS_URI/&lt;deviceId&gt;/&lt;uid&gt; once per uid, which is what the widgets observe.
 */
public class ISHContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pelvetor.intesishome.provider";
    /**
     * Notifications go to this URI with a device id and uid appended, such as status/42/10, so an
     * observer registered here with descendants on receives every one.
     */
    public static final Uri STATUS_URI = Uri.parse("content://" + AUTHORITY + "/status");

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing to open.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
