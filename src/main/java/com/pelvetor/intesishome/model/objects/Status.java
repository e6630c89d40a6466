package com.pelvetor.intesishome.model.objects;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One uid value reported for one device.
 */
public class Status {
    private long mDeviceId;
    private int mUid;
    private long mValue;

    public Status(long deviceId, int uid, long value){
        mDeviceId = deviceId;
        mUid = uid;
        mValue = value;

    }

    /**
     * Entries that are not JSON objects are skipped.
     */
    public static ArrayList<Status> getAllStatus(JSONObject resultObject){
        //creating status list to return
        ArrayList<Status> allStatus = new ArrayList<Status>();

        //getting status as json array from json object
        JSONArray statusArray = resultObject.optJSONArray("status");

        if (statusArray != null) {
            for (int i = 0; i < statusArray.length(); ++i) {
                JSONObject currentStatus = null;
                try {
                    currentStatus = statusArray.getJSONObject(i);
                    allStatus.add(new Status(currentStatus));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return allStatus;
    }

    // For these uids the value is a signed 16-bit number sent as unsigned
    private void inHonorOfNataly() {
        switch (mUid){
            case 10:
            case 37:
            case 45:
                // Only the low 15 bits are kept before subtracting 32768, so 0xFFFF becomes -1.
                // 0x8000, the invalid marker, and values up to 0x7fff are left as they are.
                if (mValue > 0x8000) {
                    mValue = (mValue & 0x7fff) - 32768;
                }
                break;
            default:
                break;
        }
    }

    /**
     * "deviceId" arrives as a string and must be numeric. parseLong throws otherwise, and
     * getAllStatus does not catch that. A missing uid or value reads as 0.
     */
    public Status(JSONObject statusObject) {
        mDeviceId = Long.parseLong(statusObject.optString("deviceId"));
        mUid = statusObject.optInt("uid");
        mValue = statusObject.optLong("value");
        inHonorOfNataly();

    }

    public long getDeviceId() { return mDeviceId; }

    public int getUid() { return mUid; }

    public long getValue() { return mValue; }

    public void dump() {
        Log.d("Status",
                String.format("Status: devId: %d uid: %d value: %d",
                        getDeviceId(), getUid(), getValue()));
    }
}
