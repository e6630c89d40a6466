/*
 * Checks three rules the Wi-Fi side depends on: toIpAddressOrNull parsing,
 * ConfigWifiManualViewModel refusing to send until its mandatory fields and addresses are valid,
 * and ConfigWifiActivity picking the protocol from deviceName's prefix. The first two run without
 * any screen; the last builds the activity once and changes deviceName repeatedly.
 */
package com.pelvetor.intesishome.configwifi

import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel.Security
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiManualViewModel.SetConfigResponse
import com.pelvetor.intesishome.extensions.toIpAddressOrNull
import com.pelvetor.intesishome.model.ModelWifi.ProtocolType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The checks the Wi-Fi setup rests on: IP parsing, mandatory fields, protocol by SSID prefix. */
@RunWith(RobolectricTestRunner::class)
class WifiChecksTest {
    @Test
    fun ipAddressesParseOnlyAsFourNumbersUpTo255() {
        assertArrayEquals(intArrayOf(192, 168, 0, 255), "192.168.0.255".toIpAddressOrNull())
        assertArrayEquals(intArrayOf(0, 0, 0, 0), "0.0.0.0".toIpAddressOrNull())
        // Out-of-range parts, wrong part counts, empty parts, letters, signs and a leading space
        // must all give null rather than a partial parse.
        for (bad in listOf("256.1.1.1", "1.2.3", "1.2.3.4.5", "1..2.3", "a.b.c.d", "-1.2.3.4", "+1.2.3.4", " 1.2.3.4", ""))
            assertNull(bad, bad.toIpAddressOrNull())
    }

    @Test
    fun manualSettingsNeedTheirMandatoryFieldsThenValidAddresses() {
        val vm = ConfigWifiManualViewModel()
        // Each step calls checkFields before setConfig, and the outcome is read from the
        // setConfigResponse LiveData.
        vm.checkFields()
        vm.setConfig(ProtocolType.NEW)
        assertEquals(SetConfigResponse.MANDATORY_FIELDS_PENDING, vm.setConfigResponse.value)
        vm.ssid.value = "HomeNet"
        vm.security.value = Security.WPA
        vm.checkFields()
        vm.setConfig(ProtocolType.NEW)
        assertEquals(SetConfigResponse.MANDATORY_FIELDS_PENDING, vm.setConfigResponse.value)
        vm.password.value = "home-secret"
        // Turning DHCP off makes the gateway mandatory too, so while it is empty the response
        // stays pending.
        vm.isDHCP = false
        vm.iPAddress.value = "10.0.0.5"
        vm.subnetMask.value = "255.255.255.0"
        vm.checkFields()
        vm.setConfig(ProtocolType.NEW)
        assertEquals(SetConfigResponse.MANDATORY_FIELDS_PENDING, vm.setConfigResponse.value)
        // 256 is past the 0 to 255 range, so once every field is filled the response becomes
        // INVALID_IP.
        vm.gateway.value = "10.0.0.256"
        vm.checkFields()
        vm.setConfig(ProtocolType.NEW)
        assertEquals(SetConfigResponse.INVALID_IP, vm.setConfigResponse.value)
    }

    @Test
    fun theProtocolFollowsTheSsidPrefix() {
        val activity = Robolectric.buildActivity(ConfigWifiActivity::class.java).setup().get()
        for ((name, protocol) in listOf(ProtocolType.OLD.startingName + "01" to ProtocolType.OLD, "DEVICE_9A" to ProtocolType.NEW,
                "PELVETOR_1" to ProtocolType.BLE, "HomeNet" to null, "device_9A" to null, null to null)) {
            activity.deviceName = name
            assertEquals(name, protocol, activity.protocol)
        }
    }
}
