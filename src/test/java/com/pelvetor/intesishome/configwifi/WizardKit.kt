package com.pelvetor.intesishome.configwifi

import android.content.Context
import android.content.DialogInterface
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.pelvetor.intesishome.R
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWifiInfo

/** What the wizard's tests share: the phone's Wi-Fi, the main looper, dialogs and navigation. */
object WizardKit {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** The network the phone is on, as Android reports it. */
    fun joinWifi(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (replies come from other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Waits for an alert showing that message, checks it and presses its OK. */
    fun answerDialog(message: String) {
        waitFor("dialog \"$message\"") {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
            dialog != null && dialog.isShowing && dialog.findViewById<TextView>(android.R.id.message)?.text.toString() == message
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
    }

    fun navController(activity: ConfigWifiActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
}
