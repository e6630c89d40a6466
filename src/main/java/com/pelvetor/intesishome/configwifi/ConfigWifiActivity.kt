/*
 * Hosts the Wi-Fi configuration flow and the helpers its screens call on it. Setting deviceName
 * also sets protocol from the name's prefix. The Bluetooth receiver and checkConnectedSSID both
 * end in dialogs. showAlertDialog replaces whatever alertDialog holds, so onCreate must run before
 * any dialog helper is used.
 */
package com.pelvetor.intesishome.configwifi

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.databinding.ActivityConfigWifiBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiActivity : AppCompatActivity() {

    /**
     * Holds the dialog most recently shown by showAlertDialog. Each call replaces it, so only the
     * latest one stays open.
     */
    lateinit var alertDialog: AlertDialog

    private lateinit var binding: ActivityConfigWifiBinding

    /**
     * Null when deviceName matches no known prefix or has not been set.
     */
    var protocol: ModelWifi.ProtocolType? = null

    var deviceName: String? = null
        set(value) {
            // The field is assigned first, so the deviceName reads in the branches below already
            // see the new value.
            field = value
            // Branches are tried in order, so a name matching several prefixes takes the first
            // one: OLD, then NEW, then BLE.
            protocol = when {
                value?.startsWith(ModelWifi.ProtocolType.OLD.startingName) == true -> ModelWifi.ProtocolType.OLD
                deviceName?.startsWith(ModelWifi.ProtocolType.NEW.startingName) == true -> ModelWifi.ProtocolType.NEW
                deviceName?.startsWith(ModelWifi.ProtocolType.BLE.startingName) == true -> ModelWifi.ProtocolType.BLE
                else -> null
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_config_wifi)

        alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
    }

    val bluetoothStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // -1 is the fallback when the extra is missing, so only an explicit STATE_OFF shows
            // the dialog.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                // The cast requires the receiver to be registered with an Activity context.
                val activity = (context as Activity)
                if (!activity.isFinishing) {
                    showAlertDialog(context, R.string.bluetooth_is_disabled) {
                        finish()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistering a receiver that was never registered throws. runCatching lets onDestroy
        // finish either way.
        runCatching { unregisterReceiver(bluetoothStateReceiver) }
        super.onDestroy()
    }

    fun showLoader(shouldShow: Boolean) {
        binding.progressBarCl.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun checkConnectedSSID(completionOnWifiLost: () -> Unit) {
        val connectedSSID = getConnectedSSID()

        // Only the OLD and NEW prefixes count as the device's network. On any other SSID a
        // non-cancelable dialog appears, and completionOnWifiLost runs once the user taps OK.
        if (!connectedSSID.startsWith(ModelWifi.ProtocolType.OLD.startingName) &&
                !connectedSSID.startsWith(ModelWifi.ProtocolType.NEW.startingName)
        ) {
            AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
                setTitle(R.string.connection_to_wifi_lost)
                setMessage(R.string.connect_wifi_network_again)
                setNeutralButton(R.string.ok) { _, _ ->
                    completionOnWifiLost()
                }
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * Remove double quotes from name of SSID
     */
    fun getConnectedSSID() = (applicationContext.getSystemService(WIFI_SERVICE) as WifiManager)
            .connectionInfo.ssid.replace("^\"(.*)\"$".toRegex(), "$1")

    fun showAlertDialog(context: Context, stringId: Int, onClickButton: () -> Unit) {
        // Dismissing the previous dialog keeps two blocking alerts from stacking on top of each
        // other.
        alertDialog.dismiss() // dismiss previous
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(getString(stringId))
                .setNeutralButton(R.string.ok) { _, _ -> onClickButton() }
                .setCancelable(false)
        alertDialog = builder.create()
        alertDialog.show()
    }
}
