package com.pelvetor.intesishome.adapters.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.pelvetor.intesishome.model.DbUtils;

/** Loads the account's units from the local database off the UI thread. */
public class DeviceListLoader extends AsyncTaskLoader<DeviceListDataHandler> {
    public DeviceListLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public DeviceListDataHandler loadInBackground() {
        return new DeviceListDataHandler(DbUtils.getDevices(getContext()));
    }
}
