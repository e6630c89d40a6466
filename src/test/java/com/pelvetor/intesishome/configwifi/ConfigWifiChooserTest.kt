/*
 * Drives ConfigWifiActivity under Robolectric through its first screen. The Wi-Fi button must land
 * on the connect screen inside the Wi-Fi nested graph, back must return to the info screen, and
 * the Bluetooth button must land on the device list inside the BLE nested graph.
 */
package com.pelvetor.intesishome.configwifi

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.configwifi.WizardKit.idle
import com.pelvetor.intesishome.configwifi.WizardKit.navController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The method chooser opens the Wi-Fi side or the Bluetooth side. */
@RunWith(RobolectricTestRunner::class)
class ConfigWifiChooserTest {
    @Test
    fun chooserOpensTheWifiOrTheBluetoothSide() {
        val activity = Robolectric.buildActivity(ConfigWifiActivity::class.java).setup().get()
        val nav = navController(activity)
        assertEquals(activity.getString(R.string.device_config), activity.title)

        activity.findViewById<android.view.View>(R.id.wifi_b).performClick()
        idle()
        assertEquals(R.id.configWifiConnectFragment, nav.currentDestination!!.id)
        // Checking the parent graph as well makes the test fail if the connect screen is reached
        // outside the Wi-Fi nested graph.
        assertEquals(R.id.configWifiViaWifiNavGraph, nav.currentDestination!!.parent!!.id)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.configWifiInfoFragment, nav.currentDestination!!.id)

        activity.findViewById<android.view.View>(R.id.bluetooth_b).performClick()
        idle()
        assertEquals(R.id.bLEDevicesFragment, nav.currentDestination!!.id)
        assertEquals(R.id.configWifiViaBleNavGraph, nav.currentDestination!!.parent!!.id)
    }
}
