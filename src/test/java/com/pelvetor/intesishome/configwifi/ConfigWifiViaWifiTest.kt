/*
 * Runs the Wi-Fi side of ConfigWifiActivity against a local UnitWifiStandIn server and checks what
 * that server receives. Before each test the app's unit access-point URL is pointed at the
 * server's port and location and camera permissions are granted; after each test the server is
 * stopped. setUp walks one protocol through joining the unit's network, identify, the polled
 * network list, manual, WPS, QR and region screens, and backToModes returns to the modes screen
 * between sections. Each configuration is checked by sent, which waits for the server's record,
 * compares it exactly and clears it.
 */
package com.pelvetor.intesishome.configwifi

import android.Manifest
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.AppConstants
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.activities.WebViewActivity
import com.pelvetor.intesishome.configwifi.WizardKit.answerDialog
import com.pelvetor.intesishome.configwifi.WizardKit.app
import com.pelvetor.intesishome.configwifi.WizardKit.idle
import com.pelvetor.intesishome.configwifi.WizardKit.joinWifi
import com.pelvetor.intesishome.configwifi.WizardKit.navController
import com.pelvetor.intesishome.configwifi.WizardKit.waitFor
import com.pelvetor.intesishome.configwifi.viawifi.ConfigWifiScanQrFragment
import com.pelvetor.intesishome.model.ModelWifi.ProtocolType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unitwifi.UnitWifiStandIn

/** A unit set up through its own access point, old and new protocol, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConfigWifiViaWifiTest {
    /**
     * The tests set and read this server's state directly; its address is read back through
     * port().
     */
    private val unit = UnitWifiStandIn(0)
    private lateinit var activity: ConfigWifiActivity

    @Before
    fun pointAtTheUnit() {
        // commit, not apply, writes the URL synchronously, so it is stored before any screen reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(AppConstants.KEY_UNIT_AP_URL, "http://127.0.0.1:${unit.port()}").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
    }

    @After
    fun stopTheUnit() = unit.stop()

    @Test
    fun setUpOldAndNewUnitsThroughTheirAccessPoint() {
        // Both protocols run in one test against the same server, so setUp resets the server state
        // that an earlier run changed.
        setUp(ProtocolType.OLD)
        setUp(ProtocolType.NEW)
    }

    private fun setUp(protocol: ProtocolType) {
        val old = protocol == ProtocolType.OLD
        val ssid = protocol.startingName + "4F2A"
        // Last error 2 is expected to surface as the invalid-password dialog on the modes screen,
        // and region 1 as the Europe button being checked. Region is reset because the first run
        // changes it to 2.
        unit.lastError = 2
        unit.regdomain = 1
        // The first run adds Attic at the list step, so it is removed here to let each run start
        // from three networks.
        unit.networks.removeIf { it.ssid == "Attic" }
        activity = Robolectric.buildActivity(ConfigWifiActivity::class.java).setup().get()
        val nav = navController(activity)
        click(R.id.wifi_b)

        // Not on the unit's network yet, then on it: the modes screen shows the unit's last error.
        joinWifi("HomeNet")
        // On another network, continue shows a dialog naming that network and stays put; only
        // after the unit's SSID is joined does continue open the modes screen.
        click(R.id.continue_b)
        answerDialog(activity.getString(R.string.not_on_unit_ap, "HomeNet"))
        joinWifi(ssid)
        click(R.id.continue_b)
        assertEquals(R.id.configWifiModesFragment, nav.currentDestination!!.id)
        assertEquals(protocol, activity.protocol)
        answerDialog(activity.getString(R.string.app_ish_le_auth_fail_invalid_psk))

        // Identify.
        assertEquals(activity.getString(R.string.identify_device, ssid), text(R.id.identify_b))
        val identified = unit.identifyCount
        click(R.id.identify_b)
        answerDialog(activity.getString(R.string.device_start_blinking))
        // The identify request reaches the server on another thread, so the counter is polled
        // rather than read at once.
        waitFor("identify") { unit.identifyCount == identified + 1 }

        // The network list, polled: a network the unit sees later shows up.
        click(R.id.automatic_b)
        val list = activity.findViewById<RecyclerView>(R.id.wifi_list)
        // Three networks come from the server's initial list; adding Attic afterwards proves the
        // screen asks again rather than reading once.
        waitFor("networks") { list.adapter!!.itemCount == 3 }
        unit.networks.add(UnitWifiStandIn.Network("Attic", 0, -80, 3))
        waitFor("the next poll") { list.adapter!!.itemCount == 4 }
        // The list has no child views until it is measured and laid out, so without this the
        // view-holder lookup below returns null.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("HomeNet", text(R.id.name_tv))
        // Connect without a password must give the mandatory-fields dialog; with one, it must open
        // the done screen.
        menu(R.id.connect_i)
        answerDialog(activity.getString(R.string.complete_mandatory_fields))
        type(R.id.password_et, "home-secret")
        menu(R.id.connect_i)
        assertEquals(activity.getString(R.string.settings_applied_to_connect, "HomeNet"), text(R.id.text1_tv))
        // The old and new protocols use different field names and security values for the same WPA
        // network.
        sent("ssid" to "HomeNet", "security" to (if (old) "wpa-personal" else "3"), (if (old) "password" else "pass") to "home-secret")

        // The done screen's help page.
        click(R.id.need_help_b)
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        assertEquals(AppConstants.wifiConfigEndpoint, help.getStringExtra(WebViewActivity.PARCELABLE_ENDPOINT))
        backToModes()

        // Manual settings: the checks first, then what the unit gets.
        click(R.id.manual_b)
        menu(R.id.connect_i)
        answerDialog(activity.getString(R.string.complete_mandatory_fields))
        // Old runs use WEP with a static address and new runs use WPA2 with DHCP, so each
        // protocol's field mapping is covered.
        type(R.id.ssid_et, if (old) "OldLab" else "HomeNet")
        if (old) {
            click(R.id.wep_rb)
            menu(R.id.connect_i)
            answerDialog(activity.getString(R.string.complete_mandatory_fields))
            type(R.id.password_et, "abcde")
            // Shared WEP authentication and the spinner's third entry must arrive as wepauth
            // shared and wepindex 3; the host switch turns DHCP off and shows the address fields.
            click(R.id.wep_auth_sc)
            activity.findViewById<Spinner>(R.id.wep_index_s).setSelection(2)
            click(R.id.host_sc)
            // 300 is over 255, so this address must be refused with the invalid-IP dialog before
            // anything is sent.
            type(R.id.ip_address_et, "192.168.1.300")
            type(R.id.subnet_mask_et, "255.255.255.0")
            type(R.id.gateway_et, "192.168.1.1")
            menu(R.id.connect_i)
            answerDialog(activity.getString(R.string.invalid_ip))
            type(R.id.ip_address_et, "192.168.1.30")
            menu(R.id.connect_i)
            sent("ssid" to "OldLab", "security" to "wep", "password" to "abcde", "wepauth" to "shared", "wepindex" to "3",
                "dhcp" to "0", "ip" to "192.168.1.30", "netmask" to "255.255.255.0", "gateway" to "192.168.1.1")
        } else {
            click(R.id.security_new_gen_sc)
            assertEquals(activity.getString(R.string.wpa2), text(R.id.security_new_gen_sc))
            menu(R.id.connect_i)
            answerDialog(activity.getString(R.string.complete_mandatory_fields))
            type(R.id.password_et, "home-secret")
            menu(R.id.connect_i)
            sent("ssid" to "HomeNet", "security" to "3", "pass" to "home-secret", "dhcp" to "true")
        }
        assertEquals(R.id.configWifiSuccessFragment, nav.currentDestination!!.id)
        backToModes()

        // WPS.
        val wps = unit.wpsCount
        click(R.id.wps_b)
        menu(R.id.connect_i)
        assertEquals(activity.getString(R.string.wps_enabled_device), text(R.id.text1_tv))
        // The WPS done text shows at once, while the server's WPS counter only goes up when the
        // request arrives.
        waitFor("WPS") { unit.wpsCount == wps + 1 }
        backToModes()

        // A Wi-Fi QR code, after one that is not.
        click(R.id.scan_wifi_network_qr_b)
        val scanner = scanner()
        // Text that is not a Wi-Fi QR code gives the invalid-QR dialog, and the same scanner then
        // takes the next result.
        scanner.handleResult(Result("hello", null, null, BarcodeFormat.QR_CODE))
        answerDialog(activity.getString(R.string.invalid_qr))
        // nopass maps to each protocol's open security value, and no password field is sent.
        scanner.handleResult(Result("WIFI:S:CafeOpen;T:nopass;;", null, null, BarcodeFormat.QR_CODE))
        idle()
        assertEquals(activity.getString(R.string.settings_applied_to_connect, "CafeOpen"), text(R.id.text1_tv))
        sent("ssid" to "CafeOpen", "security" to (if (old) "none" else "0"))
        backToModes()
        // Escaped separators and a field's prefix inside a field are the network's own text.
        click(R.id.scan_wifi_network_qr_b)
        // At run time the text reads S:Caf\;e and P:pa\:ss\\P:, which must parse to the SSID Caf;e
        // and the password pa:ss\P:. Escaped ;, : and \, and a P: inside the password, must not
        // split fields.
        scanner().handleResult(Result("WIFI:T:WPA;S:Caf\\;e;P:pa\\:ss\\\\P:;;", null, null, BarcodeFormat.QR_CODE))
        idle()
        sent("ssid" to "Caf;e", "security" to (if (old) "wpa-personal" else "3"), (if (old) "password" else "pass") to "pa:ss\\P:")
        backToModes()

        // Region: the unit's is shown; a change warns, Save sends it.
        click(R.id.advanced_configuration_b)
        waitFor("the region screen") { nav.currentDestination!!.id == R.id.configWifiSettingsFragment }
        assertTrue(activity.findViewById<RadioButton>(R.id.europe_rb).isChecked)
        click(R.id.japan_rb)
        answerDialog(activity.getString(R.string.region_advertisement))
        // Save returns to the modes screen at once; the server's region changes only when the
        // request arrives.
        menu(R.id.save_i)
        assertEquals(R.id.configWifiModesFragment, nav.currentDestination!!.id)
        waitFor("region") { unit.regdomain == 2 }

        // The phone leaves the unit's network: "connection lost", and the Wi-Fi side starts again.
        joinWifi("HomeNet")
        click(R.id.manual_b)
        answerDialog(activity.getString(R.string.connect_wifi_network_again))
        assertEquals(R.id.configWifiConnectFragment, nav.currentDestination!!.id)
        // Finishing the activity lets the second protocol run build a fresh one.
        activity.finish()
        idle()
    }

    @Test
    fun unitScreenLeftBeforeTheRepliesOrUnansweredShowsNothing() {
        unit.lastError = 2
        activity = Robolectric.buildActivity(ConfigWifiActivity::class.java).setup().get()
        click(R.id.wifi_b)
        joinWifi(ProtocolType.NEW.startingName + "4F2A")
        // Back before the last error comes, then before the region comes.
        tapAndLeave(R.id.continue_b)
        click(R.id.continue_b)
        answerDialog(activity.getString(R.string.app_ish_le_auth_fail_invalid_psk))
        tapAndLeave(R.id.advanced_configuration_b)
        // Gives the server's replies time to arrive on their threads before idle delivers anything
        // they posted, so a late reply to a screen already left would show up here.
        Thread.sleep(500)
        idle()
        assertEquals(R.id.configWifiConnectFragment, navController(activity).currentDestination!!.id)
        // A unit that does not answer: no last error, the screen stays.
        unit.stop()
        click(R.id.continue_b)
        Thread.sleep(500)
        idle()
        assertEquals(R.id.configWifiModesFragment, navController(activity).currentDestination!!.id)
    }

    /** Taps, then goes back from the unit's screen at once, before the main thread takes the unit's reply. */
    private fun tapAndLeave(id: Int) {
        // The nav host's child manager runs the fragment transactions, so flushing it makes the
        // unit's screen really open before it is popped.
        val fragments = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        activity.findViewById<View>(id).performClick()
        fragments.executePendingTransactions()
        navController(activity).popBackStack()
        fragments.executePendingTransactions()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(id: Int, value: String) {
        activity.findViewById<EditText>(id).setText(value)
        idle()
    }

    private fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        idle()
    }

    private fun scanner() = navHostChild() as ConfigWifiScanQrFragment

    private fun navHostChild() =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun backToModes() {
        navController(activity).popBackStack(R.id.configWifiModesFragment, false)
        idle()
    }

    /** The unit's last configuration is exactly these fields (dhcp checked only where given), by the right protocol. */
    private fun sent(vararg fields: Pair<String, String>) {
        val expected = fields.toMap()
        // Waits until every expected key has its value, since the server records the request on
        // its own thread.
        waitFor("configuration $expected") { expected.all { unit.config[it.key] == it.value } }
        // The server records which protocol carried the request, and it must match the activity's
        // protocol.
        assertEquals(if (activity.protocol == ProtocolType.OLD) "ih" else "aw", unit.config["protocol"])
        // Extra fields fail the test, except protocol, and dhcp when the caller did not list it.
        // For example, sent(ssid to CafeOpen, security to 0) passes whatever dhcp the unit got.
        assertEquals(expected, unit.config.filterKeys { it != "protocol" && (it != "dhcp" || "dhcp" in expected) })
        // Clearing the record makes the next sent wait for a new request instead of matching this
        // one.
        unit.config = LinkedHashMap()
    }
}
