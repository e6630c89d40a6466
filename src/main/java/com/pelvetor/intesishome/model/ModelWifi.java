/*
 * Describes a Wi-Fi network: its name, security type, signal strength, channel and an optional
 * password. Instances come from parsed strings, plain values, a Gson JSON object or an Android
 * Parcel. A static protocol type is shared by all instances: the string-parsing constructors
 * switch it to OLD, reading a parcel overwrites it, and getWifiLevel uses it to pick which rssi
 * thresholds apply. Security is kept as a number that getReadableSecurity turns back into a label.
 */
package com.pelvetor.intesishome.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class ModelWifi implements Parcelable {
    public enum WifiLevel {
        Excellent,
        VeryGood,
        Acceptable,
        Low
    }

    /**
     * Static, so setting it from any constructor or parcel changes how every instance rates its
     * signal.
     */
    static public ProtocolType protocolType = ProtocolType.NEW;
    public String ssid = "";
    public Integer security = 0;
    public Integer rssi = 0;
    public Integer channel = 0;

    public String password = "";

    public ModelWifi(String ssid, String security, String rssi, String channel, String password) {
        this.ssid = ssid;
        // Old-style text such as "WPA-Personal" becomes 2; unrecognised text becomes 5.
        this.security = parseOldReadableSecurity(security);
        // Integer.parseInt throws NumberFormatException if rssi or channel is not a decimal
        // integer.
        this.rssi = Integer.parseInt(rssi);
        this.channel = Integer.parseInt(channel);
        this.password = password;
        ModelWifi.protocolType = ProtocolType.OLD;
    }

    public ModelWifi(String ssid, String security, String rssi, String channel) {
        this.ssid = ssid;
        this.security = parseOldReadableSecurity(security);
        this.rssi = Integer.parseInt(rssi);
        this.channel = Integer.parseInt(channel);
        ModelWifi.protocolType = ProtocolType.OLD;
    }

    public String getReadableSecurity () {
        // Codes 0 to 4 have labels; any other code, such as the 5 from parseOldReadableSecurity,
        // reads as UNKNOWN.
        switch (this.security){
            case 0:
                return "OPEN";
            case 1:
                return "WEP";
            case 2:
                return "WPA_PSK";
            case 3:
                return "WPA2_PSK";
            case 4:
                return "WPA_WPA2_PSK";
        }
        return "UNKNOWN";
    }

    public Integer parseOldReadableSecurity (String security) {
        // Matching is case-insensitive, so "NONE" and "none" both give 0; security must be
        // non-null.
        switch (security.toLowerCase()){
            case "none":
                return 0;
            case "wep":
                return 1;
            case "wpa-personal":
                return 2;
        }
        return 5;
    }

    public WifiLevel getWifiLevel () {
        // The scale depends on the shared protocol type: for NEW an rssi of 190 is VeryGood, while
        // for OLD a value of 28 is Acceptable; BLE, and any value below the lowest threshold,
        // falls through to Low.
        switch (this.protocolType) {
            case NEW:
                if (this.rssi >= 196)
                    return WifiLevel.Excellent;
                else if (this.rssi >= 186)
                    return WifiLevel.VeryGood;
                else if (this.rssi >= 176)
                    return WifiLevel.Acceptable;
                break;
            case OLD:
                if (this.rssi >= 40)
                    return WifiLevel.Excellent;
                else if (this.rssi >= 30)
                    return WifiLevel.VeryGood;
                else if (this.rssi >= 25)
                    return WifiLevel.Acceptable;
                break;
        }
        return WifiLevel.Low;
    }

    public enum ProtocolType {
        NEW("DEVICE_"),
        OLD("INTESISHOME"),
        /**
         * Each constant stores the string passed to its constructor; the parcel stores the
         * ordinal, so the order of these constants decides how a parceled value decodes.
         */
        BLE("PELVETOR_");

        public final String startingName;

        ProtocolType(String name) {
            startingName = name;
        }
    }

    /**
     * Unlike the string-parsing constructors, this one leaves the shared protocol type unchanged.
     */
    public ModelWifi(String ssid, Integer security, Integer rssi, Integer channel) {
        this.ssid = ssid;
        this.security = security;
        this.rssi = rssi;
        this.channel = channel;
    }

    public ModelWifi(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public ModelWifi(Parcel in) {
        readFromParcel(in);
    }

    public ModelWifi(JsonObject jsonObject) {
        // The ssid, security, rssi and channel keys must be present; this constructor does not
        // touch protocolType.
        if (!jsonObject.get("ssid").isJsonNull()) {
            ssid = jsonObject.get("ssid").getAsString();
        }

        if (!jsonObject.get("security").isJsonNull()) {
            security = jsonObject.get("security").getAsInt();
        }

        if (!jsonObject.get("rssi").isJsonNull()) {
            rssi = jsonObject.get("rssi").getAsInt();
        }

        if (!jsonObject.get("channel").isJsonNull()) {
            channel = jsonObject.get("channel").getAsInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeInt(security);
        dest.writeInt(rssi);
        dest.writeInt(channel);
        // Writes the shared protocol type, so the reader restores it for the whole class.
        dest.writeInt(protocolType.ordinal());
    }

    public static final Creator<ModelWifi> CREATOR = new Creator<ModelWifi>() {
        @Override
        public ModelWifi createFromParcel(Parcel in) {
            return new ModelWifi(in);
        }

        @Override
        public ModelWifi[] newArray(int size) {
            return new ModelWifi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        ssid = in.readString();
        security = in.readInt();
        rssi = in.readInt();
        channel = in.readInt();
        // The ordinal indexes values(), so ProtocolType's constant order must match between writer
        // and reader; this assignment replaces the class-wide value.
        protocolType = ProtocolType.values()[in.readInt()];
    }
}
