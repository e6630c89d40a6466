/*
 * Describes one scanned WiFi network and can be parceled field by field. The raw security code is
 * turned into a WiFiSecurity for the lock icons. rssi chooses how many signal bars the icon shows.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.model.WiFiSecurity

data class WiFiNetwork(val ssid: String, val ishidden: Boolean, val bssid: String, val security: Int, val channel: Int, val rssi: Int) : Parcelable {
    val wifiSecurity: WiFiSecurity get() = WiFiSecurity.get(security)
    /**
     * Tests the raw code against 0. The icon getter instead compares the mapped WiFiSecurity with
     * OPEN.
     */
    fun hasSecurity(): Boolean {
        return security != 0
    }

    /**
     * Picks three bars for rssi of 196 or more and two bars for 176 to 195. For example, rssi 180
     * gives wifi_2, which is the locked variant unless the network is OPEN, and anything below 176
     * gives one bar.
     */
    val signalStrengthIcon: Int get() {
        val open: Boolean = wifiSecurity == WiFiSecurity.OPEN
        return if (rssi >= 196) {
            if (open) R.drawable.wifi_3_white else R.drawable.wifi_3_locked_white
        } else if (rssi >= 176) {
            if (open) R.drawable.wifi_2_white else R.drawable.wifi_2_locked_white
        } else {
            if (open) R.drawable.wifi_1_white else R.drawable.wifi_1_locked_white
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is ssid, hidden flag as 1/0, bssid, security, channel, rssi.
     * createFromParcel must read the values in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(ssid)
            writeInt(if (ishidden) 1 else 0)
            writeString(bssid)
            writeInt(security)
            writeInt(channel)
            writeInt(rssi)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<WiFiNetwork> {
            // The !! on the strings throws if a null string comes back, so ssid and bssid must
            // always be written as non-null values.
            override fun createFromParcel(parcel: Parcel): WiFiNetwork {
                return WiFiNetwork(
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                );
            }

            override fun newArray(size: Int): Array<WiFiNetwork?> {
                return arrayOfNulls(size)
            }
        }
    }
}
