/*
 * Checks, without a device, the pure rules the BLE side depends on. These are how BLEDevice reads
 * its family and signal icon from raw advertisement bytes and RSSI, how toBLEResponseOrNull parses
 * reply lines, how SetConfigRequest frames a command, and how BLEDeviceManualConfigViewModel
 * validates input and builds a Config. Small hand-built inputs keep each expected output
 * traceable.
 */
package com.pelvetor.intesishome.configwifi.viable

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.ISHError
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.viable.BLEDeviceManualConfigViewModel.BuildResponse
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.WiFiSecurity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the BLE setup rests on: advertisement decoding, reply parsing, framing, address checks. */
@RunWith(RobolectricTestRunner::class)
class BleRulesTest {
    private val flags = byteArrayOf(2, 1, 6)
    /**
     * Builds one length-prefixed field: length 3 covers the 0xff type byte and the two id bytes
     * that follow.
     */
    private fun family(vararg id: Byte) = byteArrayOf(3, 0xff.toByte(), *id)
    private fun unit(bytes: ByteArray, rssi: Int? = -60) = BLEDevice("PELVETOR_1", "AA", rssi, bytes)

    @Test
    fun advertisementGivesTheFamilyFromItsOneManufacturerField() {
        // The flags field before it is skipped, so the family comes from the manufacturer field
        // wherever that field sits.
        assertEquals(BLEDevice.Manufacturer.FujitsuAC, unit(flags + family(0x2f, 0)).getManufacturer())
        assertEquals(BLEDevice.Manufacturer.DaikinVRVAndSKY, unit(family(8, 1) + byteArrayOf(9, 9)).getManufacturer())
        // Two manufacturer fields, even equal ones, give no family, and so does an id the enum
        // does not know.
        assertNull(unit(family(0x2f, 0) + family(0x2f, 0)).getManufacturer())
        assertNull(unit(family(0x7f, 0x7f)).getManufacturer())
        // A missing RSSI gives no icon; -60, -135 and -150 map to the three-, two- and one-bar
        // icons.
        assertNull(unit(flags, null).getSignalStrengthId())
        assertEquals(R.drawable.bluetooth_3_white, unit(flags, -60).getSignalStrengthId())
        assertEquals(R.drawable.bluetooth_2_white, unit(flags, -135).getSignalStrengthId())
        assertEquals(R.drawable.bluetooth_1_white, unit(flags, -150).getSignalStrengthId())
    }

    @Test
    fun replyLinesParseOrGiveNull() {
        assertNull("garbage".toBLEResponseOrNull())
        assertNull("{\"data\":".toBLEResponseOrNull())
        // The trailing CRLF of a reply line is accepted; lasterror 7 maps to the WPS failure and
        // the unlisted 5 to UNKNOWN.
        assertEquals(ISHError.APP_ISH_LE_WPS_FAIL, "{\"data\":{\"info\":{\"lasterror\":7}}}\r\n".toBLEResponseOrNull()!!.data!!.info!!.lastError)
        assertEquals(ISHError.UNKNOWN, "{\"data\":{\"info\":{\"lasterror\":5}}}".toBLEResponseOrNull()!!.data!!.info!!.lastError)
        val ap = "{\"data\":{\"getaplist\":[{\"ssid\":\"Home\",\"ishidden\":false,\"bssid\":\"b\",\"security\":3,\"channel\":6,\"rssi\":180}]}}"
            .toBLEResponseOrNull()!!.data!!.getaplist!!.single()
        assertEquals(WiFiNetwork("Home", false, "b", 3, 6, 180), ap)
        assertEquals(R.drawable.wifi_2_locked_white, ap.signalStrengthIcon)
    }

    @Test
    fun commandIsOneLatin1LineOfJson() {
        // Null Config fields are left out, config comes before command, and the line ends in CRLF.
        // The euro sign has no ISO-8859-1 byte and comes out as ?.
        assertEquals("JSONAPICMD={\"config\":{\"ssid\":\"Café ?\",\"regdomain\":2},\"command\":\"setconfig\"}\r\n",
            String(SetConfigRequest(Config(ssid = "Café €", regdomain = 2)).encode(), Charsets.ISO_8859_1))
    }

    @Test
    fun manualFormChecksFieldsThenAddresses() {
        val form = BLEDeviceManualConfigViewModel()
        form.ssid.value = "Office"
        form.security = WiFiSecurity.WEP
        form.checkFields()
        // WEP needs a password, so the first build is refused as pending.
        form.buildConfig()
        assertEquals(BuildResponse.MANDATORY_FIELDS_PENDING, form.buildConfigResponse.value!!.buildResponse)
        form.password.value = "pw"
        form.isDHCP = false
        listOf(form.iPAddress, form.dNS1, form.dNS2, form.subnetMask).forEach { it.value = "10.0.0.1" }
        // With DHCP off, the IP, both DNS entries, the mask and the gateway are all checked; 256
        // in the gateway alone fails the build.
        form.gateway.value = "10.0.0.256"
        form.checkFields()
        form.buildConfig()
        assertEquals(BuildResponse.INVALID_IP, form.buildConfigResponse.value!!.buildResponse)
        form.gateway.value = "10.0.0.254"
        form.checkFields()
        form.buildConfig()
        val config = form.buildConfigResponse.value!!.config!!
        assertArrayEquals(intArrayOf(10, 0, 0, 254), config.dfltgw)
        assertEquals("pw", config.pass)
        assertEquals(false, config.dhcp)
    }
}
