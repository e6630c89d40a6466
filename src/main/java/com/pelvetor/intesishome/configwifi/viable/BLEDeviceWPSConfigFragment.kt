/*
 * Runs the WPS step of BLE Wi-Fi setup: the connect menu item shows a loader and writes an encoded
 * WPSRequest through BLEManager. A lazily built BLEEventListener, registered when the view is
 * created, reacts to the outcome. A parsed response clears the loader and opens the done screen, a
 * lost peripheral returns to the BLE setup graph, and a security exception closes the activity
 * after an alert.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.WPSRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceWpsConfigBinding

class BLEDeviceWPSConfigFragment : Fragment() {
    private lateinit var binding: FragmentBleDeviceWpsConfigBinding
    private lateinit var activity: ConfigWifiActivity

    /**
     * Lazy creation gives one instance, so the listener registered in onCreateView is the same
     * object removed in onDetach. Each callback wraps its work in runOnUiThread before showing
     * dialogs or navigating.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralDisconnected {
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
                    // Unregistering before navigating stops later BLE events from reaching this
                    // fragment once it has left the screen.
                    BLEManager.unregisterListener(this)
                    activity.showLoader(false)
                    findNavController().navigate(R.id.action_bLEDeviceWPSConfigFragment_to_bLEDeviceConfigDoneFragment)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentBleDeviceWpsConfigBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // The cast throws if another activity hosts this fragment. It runs before registration, so
        // any listener callback finds activity already set.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.wps)
        setHasOptionsMenu(true)
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.connect_i) {
            activity.showLoader(true)
            // The loader turned on here is cleared only by the parse-response callback.
            BLEManager.writeCharacteristic(WPSRequest().encode())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }
}
