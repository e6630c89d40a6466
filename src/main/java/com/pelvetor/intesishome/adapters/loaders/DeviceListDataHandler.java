/*
 * Wraps the list of units read from the local database, so the loader can hand it to its caller as
 * one result object.
 */
package com.pelvetor.intesishome.adapters.loaders;

import com.pelvetor.intesishome.model.objects.Device;

import java.util.ArrayList;

/** What DeviceListLoader delivers: the account's units. */
public class DeviceListDataHandler {
    private final ArrayList<Device> deviceList;

    public DeviceListDataHandler(ArrayList<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public ArrayList<Device> getDeviceList() {
        return deviceList;
    }
}
