/*
 * Drives ConfigWifiActivity's Bluetooth LE side end to end under Robolectric against a UnitBle
 * peer, which advertises, answers commands and records what it receives. Each test starts with
 * permissions granted, GPS and Bluetooth on, a unit offering two networks, and the Bluetooth
 * button already tapped. Most tests then call connect to reach the unit's screen before trying one
 * of its actions. Results are read back from the unit and from the current navigation destination.
 * tearDown destroys the activity and disconnects BLEManager, which is reached statically, so no
 * connection carries into the next test.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.AppConstants
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.activities.WebViewActivity
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unitble.UnitBle
import java.time.Duration

/** The wizard over Bluetooth LE, from ConfigWifiActivity, against the unit's stand-in. */
@RunWith(RobolectricTestRunner::class)
class BleSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var unit: UnitBle
    private lateinit var screen: ActivityController<ConfigWifiActivity>
    private val activity get() = screen.get()

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Advertises the id bytes 0x2f, 0 at -60, which the list must show as the Fujitsu AC
        // family; Home has security 3 and Guest has 0.
        unit = UnitBle(app, "PELVETOR_1A2B", "AA:BB:CC:00:00:01").network("Home", 3, 6, 200).network("Guest", 0, 11, 180)
            .advertise(byteArrayOf(0x2f, 0x00), -60)
        screen = Robolectric.buildActivity(ConfigWifiActivity::class.java).setup()
        activity.findViewById<Button>(R.id.bluetooth_b).performClick()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        BLEManager.disconnect()
    }

    @Test
    fun scanListsUnitAndPairedOnesAndTapShowsLastError() {
        // A second unit marked as paired must appear in the connected list, while the scanned list
        // still holds one row.
        UnitBle(app, "PELVETOR_OLD", "AA:BB:CC:00:00:02").paired()
        // Last error 2 must show as the invalid-password dialog once the unit's screen opens.
        unit.lastError = 2
        waitFor { rows(R.id.scanned_ble_devices_rv) == 1 && rows(R.id.connected_ble_devices_rv) == 1 }
        val row = list(R.id.scanned_ble_devices_rv).getChildAt(0)
        assertEquals("PELVETOR_1A2B", row.findViewById<TextView>(R.id.name_tv).text)
        assertEquals(s(R.string.fujitsu_ac), row.findViewById<TextView>(R.id.manufacturer_tv).text)
        assertEquals("PELVETOR_OLD", list(R.id.connected_ble_devices_rv).getChildAt(0).findViewById<TextView>(R.id.name_tv).text)
        row.performClick()
        waitFor { at(R.id.bLEDeviceFragment) }
        assertEquals(s(R.string.app_ish_le_auth_fail_invalid_psk), dialogMessage())
        assertEquals("Identify PELVETOR_1A2B", text(R.id.identify_b))
    }

    @Test
    fun identifyShowsBlinkTime() {
        connect()
        click(R.id.identify_b)
        // Identify answers with a dialog that holds the blink time, here 10.
        waitFor { dialogMessage() == s(R.string.device_has_started_blinking, "10") }
        assertTrue(unit.blinking)
    }

    @Test
    fun networkListPasswordConnectRebootDoneAndHelp() {
        connect()
        click(R.id.automatic_b)
        // Both offered networks appear; row 0 is Home, whose security 3 is shown as WPA2_PSK.
        waitFor { rows(R.id.wifi_networks_rv) == 2 }
        list(R.id.wifi_networks_rv).getChildAt(0).performClick()
        waitFor { at(R.id.bLEDeviceWiFiNetworkFragment) }
        assertEquals("WPA2_PSK", text(R.id.security_level_tv))
        menu(R.id.connect_i)
        assertEquals(s(R.string.complete_mandatory_fields), dialogMessage())
        dismiss()
        activity.findViewById<EditText>(R.id.password_et).setText("secret")
        menu(R.id.connect_i)
        waitFor { at(R.id.bLEDeviceConfigDoneFragment) }
        assertEquals(s(R.string.settings_applied_to_connect, "Home"), text(R.id.text1_tv))
        // The JSON text is compared exactly, so field order matters: ssid, security, dhcp,
        // regdomain, then pass. Here DHCP is on and the region is 1.
        assertEquals("{\"ssid\":\"Home\",\"security\":3,\"dhcp\":true,\"regdomain\":1,\"pass\":\"secret\"}", unit.config.toString())
        // The reboot comes after the config, so it is waited for separately.
        waitFor { unit.reboots == 1 }
        click(R.id.need_help_b)
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        assertEquals(AppConstants.wifiConfigEndpoint, help.getStringExtra(WebViewActivity.PARCELABLE_ENDPOINT))
    }

    @Test
    fun manualSettingsAreCheckedThenSent() {
        connect()
        click(R.id.manual_b)
        waitFor { at(R.id.bLEDeviceManualConfigFragment) }
        // Switching the host setting turns DHCP off and makes the address fields mandatory.
        activity.findViewById<SwitchCompat>(R.id.host_sc).performClick()
        type(R.id.ssid_et to "Office", R.id.ip_address_et to "192.168.1.300", R.id.dns1_et to "8.8.8.8",
            R.id.dns2_et to "8.8.4.4", R.id.subnet_mask_et to "255.255.255.0")
        // The gateway is still empty, so the mandatory check fires before the bad 300 in the IP is
        // looked at.
        menu(R.id.connect_i)
        assertEquals(s(R.string.complete_mandatory_fields), dialogMessage())
        dismiss()
        type(R.id.gateway_et to "192.168.1.1")
        menu(R.id.connect_i)
        assertEquals(s(R.string.invalid_ip), dialogMessage())
        dismiss()
        type(R.id.ip_address_et to "192.168.1.30")
        menu(R.id.connect_i)
        waitFor { at(R.id.bLEDeviceConfigDoneFragment) }
        assertEquals("Office", unit.config.getString("ssid"))
        assertEquals(false, unit.config.getBoolean("dhcp"))
        // Addresses go to the unit as JSON arrays of four numbers.
        assertEquals("[192,168,1,30]", unit.config.getJSONArray("ip").toString())
        assertEquals("[192,168,1,1]", unit.config.getJSONArray("dfltgw").toString())
    }

    @Test
    fun wpsOpensTheWpsDoneScreen() {
        connect()
        click(R.id.wps_b)
        waitFor { at(R.id.bLEDeviceWPSConfigFragment) }
        menu(R.id.connect_i)
        waitFor { at(R.id.bLEDeviceConfigDoneFragment) }
        assertTrue(unit.wps)
        assertEquals(s(R.string.wps_enabled_device), text(R.id.text1_tv))
    }

    @Test
    fun wifiQrCodeIsSent() {
        connect()
        click(R.id.scan_wifi_network_qr_b)
        waitFor { at(R.id.bLEDeviceScanQRFragment) }
        // The scanner is the primary fragment of the nav host, which is itself the activity's
        // primary navigation fragment.
        val scan = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as BLEDeviceScanQRFragment
        scan.handleResult(Result("http://example.org", null, null, BarcodeFormat.QR_CODE))
        assertEquals(s(R.string.invalid_qr), dialogMessage())
        dismiss()
        scan.handleResult(Result("WIFI:S:Cafe;T:WPA;P:latte;;", null, null, BarcodeFormat.QR_CODE))
        waitFor { at(R.id.bLEDeviceConfigDoneFragment) }
        // T:WPA from a QR code is sent as security 1, while the Home network picked from the list
        // keeps 3.
        assertEquals("{\"ssid\":\"Cafe\",\"security\":1,\"dhcp\":true,\"regdomain\":1,\"pass\":\"latte\"}", unit.config.toString())
        assertEquals(s(R.string.settings_applied_to_connect, "Cafe"), text(R.id.text1_tv))
    }

    @Test
    fun advancedRegionIsSaved() {
        connect()
        click(R.id.advanced_configuration_b)
        waitFor { at(R.id.bLEDeviceAdvancedConfigFragment) }
        assertTrue(activity.findViewById<android.widget.RadioButton>(R.id.europe_rb).isChecked)
        click(R.id.japan_rb)
        assertEquals(s(R.string.region_advertisement), dialogMessage())
        dismiss()
        menu(R.id.save_i)
        // Saving returns to the unit's screen, and the unit then holds region 2.
        waitFor { at(R.id.bLEDeviceFragment) }
        assertEquals(2, unit.config.getInt("regdomain"))
    }

    @Test
    fun signalLostReturnsToTheUnitList() {
        connect()
        // Dropping the link must raise the signal-lost dialog, and dismissing it leaves the wizard
        // on the device list.
        unit.linkLost()
        waitFor { dialogMessage() == s(R.string.device_signal_lost) }
        dismiss()
        assertTrue(at(R.id.bLEDevicesFragment))
    }

    @Test
    fun bluetoothSwitchedOffEndsTheWizard() {
        waitFor { rows(R.id.scanned_ble_devices_rv) == 1 }
        // The test delivers the state change itself, by finding the activity's receiver and
        // calling it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        // Android hands a receiver registered on an activity that activity as its context (Robolectric: its base)
        val receiver = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED) }
        receiver.broadcastReceiver.onReceive(activity, Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitFor { dialogMessage() == s(R.string.bluetooth_is_disabled) }
        dismiss()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeniedBluetoothPermissionBesideAGrantedOneIsTold() {
        // Denying both permissions and restarting makes the activity ask again. The reply grants
        // scan but denies connect, and this mixed answer must still bring up the permission
        // dialog.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        screen.pause().stop().restart().resume()
        // The request is captured as the next started activity, so its requested names can be
        // echoed back in the result.
        val request = shadowOf(app).nextStartedActivity
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)))
        waitFor { dialogMessage() == s(R.string.requires_bluetooth_permission) }
    }

    private fun connect() {
        // The adapter count is checked first; rows only exist after layout, so they are waited for
        // before child 0 is tapped.
        waitFor { list(R.id.scanned_ble_devices_rv).adapter!!.itemCount == 1 }
        assertTrue(list(R.id.scanned_ble_devices_rv).isShown) // shown once applied, not under "Searching units"
        waitFor { rows(R.id.scanned_ble_devices_rv) == 1 }
        list(R.id.scanned_ble_devices_rv).getChildAt(0).performClick()
        waitFor { at(R.id.bLEDeviceFragment) }
    }

    /**
     * Unlike WizardKit.waitFor, idleFor moves the looper clock 20 ms each round, so delayed posts
     * run. 400 rounds with 20 ms sleeps give replies from the unit's threads time to land.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        // Naming the destination shows where the wizard stopped.
        throw AssertionError("timed out at " + activity.findNavController(R.id.nav_host_fragment).currentDestination)
    }

    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun at(destination: Int) = activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == destination
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)
    /**
     * Gives -1 while the list is not in the current layout, so waits keep going instead of
     * crashing.
     */
    private fun rows(id: Int) = list(id)?.childCount ?: -1
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * waitFor { true } returns after one idle round, letting the click's posted work run.
     */
    private fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick().also { waitFor { true } }
    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id).also { waitFor { true } }
    private fun type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
    private fun dialog() = ShadowDialog.getLatestDialog() as? AlertDialog
    /**
     * Null when no alert was shown or the latest one is no longer showing.
     */
    private fun dialogMessage() = dialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * Presses the neutral button, the one these alerts use to close.
     */
    private fun dismiss() = dialog()!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick().also { waitFor { true } }
}
