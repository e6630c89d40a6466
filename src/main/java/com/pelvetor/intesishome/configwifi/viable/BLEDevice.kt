/*
 * Describes one scanned Bluetooth device and interprets its raw advertisement bytes. getRawData
 * splits the bytes into length-type-value records. getManufacturer takes the record of type "ff"
 * and matches its first four hex characters against Manufacturer. getSignalStrengthId maps rSSI to
 * one of three icon resources.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.view.View
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.extensions.toHex
import com.pelvetor.intesishome.extensions.toHexArray
import kotlin.math.pow

data class BLEDevice(
        val name: String,
        val mac: String,
        val rSSI: Int?,
        val bytes: ByteArray?,
        var secondsToRemove: Int? = null,
        val listener: View.OnClickListener? = null
) {
    private data class RawDataField(
            val len: Int,
            val type: String,
            val value: String
    )

    private fun getRawData(): List<RawDataField>? {
        /**
         * No bytes gives null, not an empty list.
         */
        val input = bytes ?: return null

        val pairs = mutableListOf<RawDataField>()

        var i = 0
        while (i < input.size) {

            // Each record starts with a length byte that counts the type byte plus the value
            // bytes. Bytes of 0x80 and above turn negative here and end parsing.
            val len = input[i++].toInt()
            // Stops on a zero length, or on one longer than what remains, and returns the records
            // already read. Example: with four bytes and i at 1, a length of 3 fits exactly.
            if (len <= 0 || len > input.size - i) {
                break
            }

            val type = input[i++].toHex()
            // The value spans the len - 1 bytes after the type byte.
            val value = input.copyOfRange(i, i + len - 1).toHexArray()
            pairs.add(RawDataField(len, type, value))

            // Skips past the value so i lands on the next length byte.
            i += len - 1
        }
        return pairs
    }

    /**
     * Identified by the first two bytes (as hex) of the manufacturer specific data field
     */
    enum class Manufacturer(val hex: String, val stringId: Int, val drawableId: Int) {
        DaikinDomestic("0701", R.string.daikin_domestic, R.drawable.new_ac_device),
        DaikinVRVAndSKY("0801", R.string.daikin_vrv_and_sky, R.drawable.rc_device),
        FujitsuAC("2f00", R.string.fujitsu_ac, R.drawable.new_ac_device),
        FujitsuRC("0d00", R.string.fujitsu_rc, R.drawable.rc_device),
        LGVRF("1000", R.string.lg_vrf, R.drawable.rc_device),
        MitsubishiHeavyIndDomestic("1300", R.string.mitsubishi_heavy_ind_domestic, R.drawable.new_ac_device),
        MitsubishiHeavyIndVRF("0f00", R.string.mitsubishi_heavy_ind_vrf, R.drawable.rc_device),
        MitsubishiElectric("0500", R.string.mitsubishi_electric, R.drawable.new_ac_device),
        PanasonicEtherea("0c00", R.string.panasonic_etherea, R.drawable.new_ac_device),
        PanasonicECOiAndPACi("1500", R.string.panasonic_ecoi_and_paci, R.drawable.rc_device),
        ToshibaVRFAndDigital("1f00", R.string.toshiba_vrf_and_digital, R.drawable.rc_device),
        UniversalInterface("2000", R.string.universal_interface, R.drawable.ir_device)
    }

    fun getManufacturer(): Manufacturer? {
        var det: Manufacturer? = null
        var detOk = false
        for (m in Manufacturer.values()) {
            // singleOrNull gives null when there is no "ff" record or more than one, so then no
            // manufacturer matches. The raw data is parsed again on every loop pass.
            if (m.hex == getRawData()?.singleOrNull { it.type == "ff" }?.value?.take(4)) {
                // A second matching entry makes the result ambiguous, so null is returned.
                if (detOk) {
                    return null
                }
                det = m
                detOk = true
            }
        }
        return det
    }

    /**
     * Simplify method of calculating distance from RSSI
     */
    fun getSignalStrengthId(): Int? {
        val rssi = rSSI ?: return null
        val txPower = -69 // hard coded power value
        // Path-loss estimate with exponent 4: d = 10^((-69 - rssi) / 40). Example: rssi -69 gives
        // d 1, three bars. Rssi -140 gives about 59.6, two bars. Rssi -150 gives about 106, one
        // bar.
        val d = 10.0.pow((txPower - rssi) / (10.0 * 4.0))
        return when {
            d < 34 -> R.drawable.bluetooth_3_white
            d < 67 -> R.drawable.bluetooth_2_white
            else -> R.drawable.bluetooth_1_white
        }
    }
}
