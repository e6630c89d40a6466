package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWifiNetworksBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

import java.util.Timer
import java.util.TimerTask

/**
 * Shows a list of WiFi networks to which a BLE WiFi device can be connected to.
 */
class BLEDeviceWiFiNetworksFragment : Fragment() {

    private lateinit var binding: FragmentBleDeviceWifiNetworksBinding

    /**
     * Handles BLE events: lost connection, missing permission and received network lists.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralDisconnected {
                // Dialogs and views may only be touched on the main thread, so each callback posts
                // its work there.
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }

            setSecurityException {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        activity.finish()
                    }
                }
            }

            setParseResponse {
                activity.runOnUiThread {
                    // A response that fails to parse or carries no AP list leaves the current list
                    // as it was, but visibility is still refreshed.
                    it.toBLEResponseOrNull()?.data?.getaplist?.let { wiFiNetworks ->
                        (binding.wifiNetworksRv.adapter as WiFiNetworkAdapter).submitList(wiFiNetworks)
                    }
                    toggleBLENetworksVisibility()
                }
            }
        }
    }

    private var timer = Timer()

    // Hosting activity, set in onCreateView.
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceWifiNetworksBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        // Throws ClassCastException if hosted by any other activity, since showAlertDialog comes
        // from ConfigWifiActivity.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.searching_wifi_networks_title)

        // Initializing the view.
        binding.wifiNetworksRv.layoutManager = LinearLayoutManager(activity)
        // Unregistering first keeps disconnect dialogs and list updates from reaching this
        // fragment once it has navigated away.
        val wifiNetworkAdapterListener: (WiFiNetwork) -> Unit = {

            // Stops listening to BLE events before navigating to the selected network.
            BLEManager.unregisterListener(bLEEventListener)

            findNavController().navigate(
                R.id.action_bLEDeviceWiFiNetworksFragment_to_bLEDeviceWiFiNetworkFragment,
                bundleOf("wiFiNetwork" to it)
            )
        }
        binding.wifiNetworksRv.adapter =
            WiFiNetworkAdapter(activity, wifiNetworkAdapterListener)

        // Registering listener.
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty, so the empty state shows until the first AP list arrives.
        toggleBLENetworksVisibility()
    }

    // Timer related methods

    override fun onStart() {
        super.onStart()
        // Runs on the Timer's own background thread. The first request goes out at once, then
        // every 3000 ms while the fragment is started.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Periodically asks the device for the networks it can see.
                BLEManager.getAPList()
            }
        }, 0, 3000)
    }

    /**
     * Stops the periodic network requests.
     */
    override fun onStop() {
        super.onStop()
        timer.cancel()
        timer.purge()
        // As cancelling a timer cancels any chance of working with it again in the near future, a
        // new instance is created.
        timer = Timer()
    }

    /**
     * Stops listening to BLE events.
     */
    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }

    /**
     * Shows the empty state when there are no networks, and the list otherwise.
     */
    private fun toggleBLENetworksVisibility() {
        // Relies on onCreateView having set binding and a WiFiNetworkAdapter; calling this earlier
        // throws.
        if ((binding.wifiNetworksRv.adapter as WiFiNetworkAdapter).currentList.isEmpty()) {
            binding.wifiNetworksRv.visibility = View.GONE
            binding.wifiNetworksEmptyLl.visibility = View.VISIBLE
        } else {
            binding.wifiNetworksEmptyLl.visibility = View.GONE
            binding.wifiNetworksRv.visibility = View.VISIBLE
        }

    }
}
