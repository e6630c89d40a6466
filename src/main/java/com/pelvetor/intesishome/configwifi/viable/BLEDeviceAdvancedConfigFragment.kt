/*
 * Lets the user pick the radio region of a BLE-connected device and writes it back. The "config"
 * argument preselects USA, Europe or Japan, and any change by the user shows a notice. Saving
 * shows the loader and writes an encoded SetConfigRequest that carries only regdomain. The screen
 * waits for a reply through the BLE listener, which is registered in onCreateView and unregistered
 * in onDetach. A reply with the reboot flag closes the screen, a disconnect returns to the BLE nav
 * graph, and a security exception finishes the activity.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.Region
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceAdvancedConfigBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

class BLEDeviceAdvancedConfigFragment : Fragment() {

    /**
     * This is assigned in onCreateView before the listener is registered, so the callbacks can use
     * it.
     */
    private lateinit var activity: ConfigWifiActivity
    private lateinit var binding: FragmentBleDeviceAdvancedConfigBinding
    /**
     * It is built lazily so the same instance is registered and later unregistered. Each callback
     * switches to the UI thread before showing dialogs or navigating.
     */
    private val bLEEventListener by lazy {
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
            setParseResponse { response ->
                activity.runOnUiThread {
                    // Any response carrying the reboot flag confirms the saved config
                    response.toBLEResponseOrNull()?.data?.rebootrequired?.let { rebootRequired ->
                        activity.showLoader(false)
                        // The loader was shown on save, so it is hidden before leaving. Popping
                        // returns to the previous screen.
                        findNavController().popBackStack()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBleDeviceAdvancedConfigBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.advanced_configuration)
        setHasOptionsMenu(true)
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "config" argument is required, and the !! on both it and config.region throws if
        // either is missing.
        val config = requireArguments().getParcelable<Config>("config")!!
        // The preselection happens before the change listener is attached, so it doesn't show the
        // region notice.
        binding.regionRg.check(
            when (config.region!!) {
                Region.USA -> binding.usaRb.id
                Region.Europe -> binding.europeRb.id
                Region.Japan -> binding.japanRb.id
            }
        )
        // Every user change shows this notice. Its OK button only dismisses it and changes
        // nothing.
        binding.regionRg.setOnCheckedChangeListener { group, checkedId ->
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(getString(R.string.region_advertisement))
                .setNeutralButton(R.string.ok) { _, _ -> }
                .setCancelable(false)
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save_i -> {
                activity.showLoader(true)
                // The checked button maps to a Region and then to its number. For example, Europe
                // gives Region.Europe.number. If no button is checked, the id matches none of
                // them, and regdomain is sent as -1.
                val region = when (binding.regionRg.checkedRadioButtonId) {
                    binding.usaRb.id -> Region.USA
                    binding.europeRb.id -> Region.Europe
                    binding.japanRb.id -> Region.Japan
                    else -> null
                }?.number ?: -1
                // Only regdomain is set; every other Config field takes its default.
                val setConfigRequest = SetConfigRequest(
                    config = Config(
                        regdomain = region
                    )
                )
                // Nothing comes back here. The reply arrives in setParseResponse, which hides the
                // loader.
                BLEManager.writeCharacteristic(setConfigRequest.encode())
            }
            else -> return super.onOptionsItemSelected(item)
        }

        // Returns true so the save item counts as handled.
        return true
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }
}
