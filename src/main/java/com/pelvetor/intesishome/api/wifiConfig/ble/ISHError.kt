/*
 * Maps numeric status codes reported during BLE WiFi setup to enum constants, each paired with a
 * string resource for display. get turns a raw code into a constant and falls back to UNKNOWN,
 * whose number is null. Parcels carry only the constant name.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import com.pelvetor.intesishome.R

enum class ISHError(val number: Int?, @StringRes val stringId: Int) : Parcelable {
    APP_ISH_LE_NONE(0, R.string.app_ish_le_none),
    APP_ISH_LE_SSID_NOT_FOUND(1, R.string.app_ish_le_ssid_not_found),
    APP_ISH_LE_AUTH_FAIL_INVALID_PSK(2, R.string.app_ish_le_auth_fail_invalid_psk),
    APP_ISH_LE_DNS_FAIL(3, R.string.app_ish_le_dns_fail),
    APP_ISH_LE_HOT_SPOT(4, R.string.app_ish_le_hot_spot),
    APP_ISH_LE_WPS_FAIL(7, R.string.app_ish_le_wps_fail),
    APP_ISH_LE_VSUPPLY_IS_CRITICAL(30, R.string.app_ish_le_vsupply_is_critical),
    UNKNOWN(null, R.string.unknown_error);

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Only the name is written. createFromParcel rebuilds the constant with valueOf, which throws
     * IllegalArgumentException if the name has no matching constant.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(name)
        }
    }

    companion object {
        /**
         * Scans the constants in order for a matching number. Codes missing from the table, such
         * as 5 or 6, return UNKNOWN, and the null check stops UNKNOWN from ever matching directly.
         */
        fun get(number: Int): ISHError {
            var e: ISHError? = null
            for (v in ISHError.values()) {
                if (v.number != null && v.number == number) {
                    e = v;
                    break;
                }
            }
            return e ?: ISHError.UNKNOWN
        }

        @JvmField
        val CREATOR = object: Parcelable.Creator<ISHError> {
            override fun createFromParcel(parcel: Parcel): ISHError {
                return ISHError.valueOf(parcel.readString()!!);
            }

            override fun newArray(size: Int): Array<ISHError?> {
                return arrayOfNulls(size)
            }
        }
    }
}
