/*
 * Holds a device network configuration that Gson maps to and from JSON keys through the
 * SerializedName annotations, and that Android can pass between components as a Parcelable.
 * writeToParcel and the protected Parcel constructor must handle the fields in exactly the same
 * order. Nullable Int and Boolean fields are written as a 0/1 presence flag, followed by the value
 * only when one is present. region turns the raw regdomain code into a Region when it is read.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class Config(
    @SerializedName("security") var security: Int? = null,
    @SerializedName("netmask") var netmask: IntArray? = null,
    @SerializedName("pass") var pass: String? = null,
    @SerializedName("lastconfigdatetime") val lastconfigdatetime: Int? = null,
    @SerializedName("dns2") var dns2: IntArray? = null,
    @SerializedName("ip") var ip: IntArray? = null,
    @SerializedName("dns1") var dns1: IntArray? = null,
    @SerializedName("sessionID") val sessionID: String? = null,
    @SerializedName("ssid") var ssid: String? = null,
    @SerializedName("regdomain") val regdomain: Int? = null,
    @SerializedName("dfltgw") var dfltgw: IntArray? = null,
    @SerializedName("dhcp") var dhcp: Boolean? = null
) : Parcelable {

    /**
     * Region.get throws NoSuchElementException for a code with no matching Region, so a regdomain
     * of 5 fails here instead of giving null.
     */
    val region: Region?
        get() = if (regdomain != null) Region.get(regdomain) else null

    /**
     * Reads fields in the same order writeToParcel writes them. For each nullable number it reads
     * a flag first, and reads the value only when the flag is non-zero, so flag 0 gives null.
     */
    protected constructor(parcel:Parcel):
        this(
            security = if (parcel.readInt() != 0) parcel.readInt() else null,
            netmask = parcel.createIntArray(),
            pass = parcel.readString(),
            lastconfigdatetime = if (parcel.readInt() != 0) parcel.readInt() else null,
            dns2 = parcel.createIntArray(),
            ip = parcel.createIntArray(),
            dns1 = parcel.createIntArray(),
            sessionID = parcel.readString(),
            ssid = parcel.readString(),
            regdomain = if (parcel.readInt() != 0) parcel.readInt() else null,
            dfltgw = parcel.createIntArray(),
            dhcp = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
        )

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // Writes the presence flag and then the value. For example, security 3 becomes the
            // ints 1 then 3, and null becomes a single 0, which is the layout the Parcel
            // constructor expects.
            security.let { v ->
                if (v == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    writeInt(v)
                }
            }
            writeIntArray(netmask)
            writeString(pass)
            lastconfigdatetime.let { v ->
                if (v == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    writeInt(v)
                }
            }
            writeIntArray(dns2)
            writeIntArray(ip)
            writeIntArray(dns1)
            writeString(sessionID)
            writeString(ssid)
            regdomain.let { v ->
                if (v == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    writeInt(v)
                }
            }
            writeIntArray(dfltgw)
            // dhcp is stored as two ints when present: flag 1, then 1 for true or 0 for false. The
            // Parcel constructor reads the second int back as a Boolean.
            dhcp.let { v ->
                if (v == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    writeInt(if (v) 1 else 0)
                }
            }
        }
    }

    companion object{
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField

        val CREATOR = object: Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(parcel)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }
}
