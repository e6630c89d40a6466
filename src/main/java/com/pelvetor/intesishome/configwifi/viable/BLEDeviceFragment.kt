/*
 * Shows the screen for a connected BLE device, where the user can make it blink, pick one of
 * several Wi-Fi setup routes, or fetch its current configuration for advanced editing. A lazily
 * built BLEEventListener is registered with the shared BLEManager when the view is created. It
 * receives disconnects, security exceptions and parsed responses. A response with a blink time
 * shows a dialog, while a configuration response navigates onward with the config in the
 * arguments. The route buttons, the back press, a received config and onDetach all unregister the
 * listener before or as the screen is left.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.GetConfigRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.ISHError
import com.pelvetor.intesishome.api.wifiConfig.ble.IdentifyRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull

class BLEDeviceFragment : Fragment() {
    /**
     * Assigned in onCreateView, so the listener callbacks and click handlers rely on the view
     * having been created first.
     */
    private lateinit var activity: ConfigWifiActivity
    private lateinit var binding: FragmentBleDeviceBinding
    /**
     * Filled once from the "lastError" argument; the isInitialized check in onViewCreated stops
     * the error dialog from showing again when only the view is recreated.
     */
    lateinit var lastError: ISHError

    /**
     * Kept in a field so that the same instance passed to registerListener can later be passed to
     * unregisterListener.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralDisconnected {
                // Each callback posts its work to the UI thread before touching dialogs or
                // navigation.
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        activity,
                        R.string.device_signal_lost
                    ) { findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph) }
                }
            }

            setSecurityException {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity,
                        R.string.requires_bluetooth_permission
                    ) { activity.finish() }
                }
            }

            // The blink time takes precedence: runOnUiThread returns Unit, so the elvis branch
            // runs only when blinktime is null, and a response with neither field does nothing.
            setParseResponse { response ->
                val bleResponse = response.toBLEResponseOrNull()!!
                bleResponse.data!!.run {
                    blinktime?.let {
                        activity.runOnUiThread {
                            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                                .setMessage(
                                    getString(
                                        R.string.device_has_started_blinking,
                                        blinktime.toString()
                                    )
                                )
                                .setNeutralButton(R.string.ok) { _, _ -> }
                                .setCancelable(false)
                                .show()
                        }
                    } ?: config?.run {
                        activity.runOnUiThread {
                            // this@apply is the listener itself, so no further responses reach
                            // this screen once it has navigated away.
                            BLEManager.unregisterListener(this@apply)

                            // Hides the loader that the advanced configuration button shows while
                            // waiting for this response.
                            activity.showLoader(false)

                            // Inside config?.run, this is the config object, which the next screen
                            // receives under the "config" key.
                            findNavController().navigate(
                                R.id.action_bLEDeviceFragment_to_bLEDeviceAdvancedConfigFragment,
                                bundleOf("config" to this)
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device)

        // Removed again by the route buttons, a config response, the back press or onDetach.
        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!::lastError.isInitialized)
            requireArguments().getParcelable<ISHError>("lastError")!!.let {
                lastError = it
                if (lastError != ISHError.APP_ISH_LE_NONE)
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.last_configuration_error))
                        .setMessage(getString(lastError.stringId))
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
            }

        binding.run {
            identifyB.run {
                text = getString(R.string.identify_device, BLEManager.deviceName)
                // Any response carrying a blink time is shown by the listener's blinking dialog.
                setOnClickListener { BLEManager.writeCharacteristic(IdentifyRequest().encode()) }
            }
            automaticB.setOnClickListener {
                BLEManager.unregisterListener(bLEEventListener)

                findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceWiFiNetworksFragment)
            }
            manualB.setOnClickListener {
                BLEManager.unregisterListener(bLEEventListener)

                findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceManualConfigFragment)
            }
            wpsB.setOnClickListener {
                BLEManager.unregisterListener(bLEEventListener)

                findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceWPSConfigFragment)
            }
            scanWifiNetworkQrB.setOnClickListener {
                BLEManager.unregisterListener(bLEEventListener)

                findNavController().navigate(R.id.action_bLEDeviceFragment_to_bLEDeviceScanQRFragment)
            }
            advancedConfigurationB.setOnClickListener {
                // The loader stays up until a config response arrives and the listener hides it.
                activity.showLoader(true)

                BLEManager.writeCharacteristic(GetConfigRequest().encode())
            }
        }

        // Tied to viewLifecycleOwner, so the callback is dropped with the view. It unregisters,
        // disconnects the device and then pops this screen.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            BLEManager.unregisterListener(bLEEventListener)
            BLEManager.disconnect()

            findNavController().popBackStack()
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Catches exits that none of the buttons or the back callback handled.
        BLEManager.unregisterListener(bLEEventListener)
    }
}
