/*
 * Shows one WiFi network chosen from a BLE device's scan, keeps its details fresh, and sends the
 * device the settings to join it. Starting in onStart, a timer writes an AP-list request every
 * three seconds. The BLE listener parses each response and either redraws the network with the
 * matching SSID or warns and goes back when it is missing. Tapping connect has the view model
 * build a config, and an OK result writes a set-config request. A later response asking for a
 * reboot unregisters the listener, sends a reboot request and moves to the done screen.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.GetAPListRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworkBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import java.util.Timer
import java.util.TimerTask

class BLEDeviceWiFiNetworkFragment : Fragment() {

    private lateinit var binding: FragmentBleDeviceWifiNetworkBinding
    private val viewModel: BLEDeviceWiFiNetworkViewModel by viewModels()
    private lateinit var activity: ConfigWifiActivity
    private lateinit var wiFiNetwork: WiFiNetwork

    /**
     * This is a var because invalidateTimer swaps in a fresh Timer, and onStart schedules on
     * whichever instance is current.
     */
    private var timer = Timer()

    /**
     * Lazy, so the instance registered in onCreateView is the same one onDetach unregisters. Each
     * callback posts to the UI thread with runOnUiThread before it shows dialogs or navigates.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralDisconnected {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        activity,
                        R.string.device_signal_lost
                    ) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            setSecurityException {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        activity,
                        R.string.requires_bluetooth_permission
                    ) {
                        activity.finish()
                    }
                }
            }
            setParseResponse {
                // Each response must parse and carry data, because both non-null assertions throw
                // otherwise. An AP list takes priority over the reboot flag when both are present.
                val data = it.toBLEResponseOrNull()!!.data!!
                if (data.getaplist != null) {
                    // singleOrNull also yields null when two entries share the SSID, so a
                    // duplicate is handled like a lost network. For example, two entries named the
                    // same both match, and the result is null.
                    val updatedWiFiNetwork =
                        data.getaplist.singleOrNull { wiFiNetwork ->
                            wiFiNetwork.ssid == this@BLEDeviceWiFiNetworkFragment.wiFiNetwork.ssid
                        }

                    activity.runOnUiThread {
                        if (updatedWiFiNetwork != null) {
                            updateView(updatedWiFiNetwork)
                        } else {
                            // Polling stops before the dialog, so later AP-list replies cannot
                            // stack further warnings while it is open.
                            invalidateTimer()
                            activity.showAlertDialog(
                                activity,
                                R.string.wifi_signal_lost
                            ) {
                                findNavController().popBackStack()
                            }
                        }
                    }
                } else if (data.rebootrequired == true) {
                    activity.runOnUiThread {
                        // The listener comes off before the reboot, so a disconnect caused by the
                        // reboot does not raise the signal-lost dialog.
                        BLEManager.unregisterListener(this)
                        BLEManager.writeCharacteristic(
                            RebootRequest().encode()
                        )

                        activity.showLoader(false)
                        findNavController().navigate(
                            R.id.action_bLEDeviceWiFiNetworkFragment_to_bLEDeviceConfigDoneFragment,
                            bundleOf("ssid" to wiFiNetwork.ssid)
                        )
                    }
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceWifiNetworkBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@BLEDeviceWiFiNetworkFragment.viewModel
        }
        // The host must be ConfigWifiActivity, or this cast throws.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.wifi_network)

        setHasOptionsMenu(true)

        // The listener stays registered past onDestroyView and comes off only in onDetach.
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The caller must pass a WiFiNetwork parcelable under this key, or the assertion throws.
        wiFiNetwork = requireArguments().getParcelable<WiFiNetwork>("wiFiNetwork")!!

        updateView(wiFiNetwork)

        // A value arrives here after the connect menu item calls buildConfig. The loader stays
        // visible until the reboot response hides it.
        viewModel.buildConfigResponse.observe(viewLifecycleOwner) {
            when (it.buildResponse) {
                BLEDeviceWiFiNetworkViewModel.BuildResponse.OK -> {
                    activity.showLoader(true)
                    BLEManager.writeCharacteristic(
                        SetConfigRequest(it.config).encode()
                    )
                }
                BLEDeviceWiFiNetworkViewModel.BuildResponse.MANDATORY_FIELDS_PENDING -> {
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.complete_mandatory_fields))
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Periodically ask the device for the visible networks to refresh this one
        timer.scheduleAtFixedRate(
            object : TimerTask() {
                override fun run() {
                    BLEManager.writeCharacteristic(GetAPListRequest().encode())
                }
            }, 0, 3 * 1000L,
        )
    }

    override fun onStop() {
        super.onStop()
        // Cancelling in onStop and replacing the timer lets onStart schedule polling again when
        // the fragment returns.
        invalidateTimer()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.connect_i) {
            viewModel.buildConfig()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }

    private fun updateView(wiFiNetwork: WiFiNetwork) {
        // This runs on every refresh, so the view model is re-initialised with each newer copy of
        // the network.
        viewModel.init(wiFiNetwork)
        binding.nameTv.text = wiFiNetwork.ssid
        binding.channelTv.text = wiFiNetwork.channel.toString()
        binding.signalStrengthIv.setImageDrawable(
            AppCompatResources.getDrawable(
                activity,
                wiFiNetwork.signalStrengthIcon
            )
        )
        // The security and password rows are only ever made visible here. A later refresh
        // reporting no security leaves them shown.
        if (wiFiNetwork.hasSecurity()) {
            binding.securityLevelTv.text = wiFiNetwork.wifiSecurity.name
            binding.securityLevelCl.visibility = View.VISIBLE
            binding.passwordCl.visibility = View.VISIBLE
        }
    }

    /**
     * This is called from onStop and when the tracked network drops out of the AP list.
     */
    private fun invalidateTimer() {
        // A cancelled Timer cannot be rescheduled, so replace it
        timer.cancel()
        timer.purge()
        timer = Timer()
    }

}
