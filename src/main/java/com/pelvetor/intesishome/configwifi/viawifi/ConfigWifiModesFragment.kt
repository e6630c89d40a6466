/*
 * Shows the ways to put the device on a Wi-Fi network and opens a separate navigation destination
 * for each choice. On the first view it asks the device for its last configuration error and shows
 * it in a dialog unless the error is APP_ISH_LE_NONE. The advanced option first fetches the region
 * domain and passes it on to the next destination. Identify requests go through the view model.
 * The fragment observes that view model's identifyState and showLoader and resets each identify
 * result after showing it. IHService is used for the OLD protocol and AWService for any other.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.ISHError
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiModesBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiModesFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiModesBinding
    /**
     * Set by casting the host in onCreateView, so this fragment can only run inside
     * ConfigWifiActivity. The protocol, device name, loader and connected SSID all come from it.
     */
    private lateinit var activity: ConfigWifiActivity
    /**
     * This is uninitialized until a non-null reply arrives, and onViewCreated checks isInitialized
     * to decide whether to ask the device again. Reading it before then throws.
     */
    lateinit var lastError: ISHError
    /**
     * Scoped to this fragment rather than its view, so identifyState and showLoader outlive a
     * recreated view.
     */
    val viewModel: ConfigWifiModesViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiModesBinding.inflate(inflater, container, false)
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The device's last configuration error is only fetched once per fragment instance
        if (!::lastError.isInitialized) {
            val compatibleService: IHAWServiceCompatible =
                if (activity.protocol == ModelWifi.ProtocolType.OLD) IHService.getInstance() else AWService.getInstance()
            // lastError is set only inside this callback, so a view recreated before the reply
            // arrives sends a second request. A reply that finds the view gone, or a unit that
            // does not answer (null), shows nothing, and the next view of this screen asks again.
            compatibleService.getLastError {
                if (this@ConfigWifiModesFragment.view == null) return@getLastError
                // ISHError.get turns the raw reply into an ISHError. A null reply returns before
                // this assignment, so lastError stays unset.
                lastError = ISHError.get(it ?: return@getLastError)
                if (lastError != ISHError.APP_ISH_LE_NONE) {
                    AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.last_configuration_error))
                        .setMessage(getString(lastError.stringId))
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
            }
        }
        // The device name from the activity is inserted into the identify_device string.
        binding.identifyB.text = getString(R.string.identify_device, activity.deviceName)
        binding.identifyB.setOnClickListener {
            identifyDevice()
        }
        binding.automaticB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiAutoFragment)
        }

        binding.manualB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiManualFragment)
        }

        binding.wpsB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiWPSFragment)
        }

        binding.scanWifiNetworkQrB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiModesFragment_to_configWifiScanQrFragment)
        }

        binding.advancedConfigurationB.setOnClickListener {
            val compatibleService: IHAWServiceCompatible =
                if (activity.protocol == ModelWifi.ProtocolType.OLD) IHService.getInstance() else AWService.getInstance()
            // The loader stays up until the region domain reply arrives and the navigation has
            // run. A reply that finds the view gone (the user left; onStop hid the loader) is
            // dropped.
            activity.showLoader(true)
            compatibleService.getRegDomain {
                if (this@ConfigWifiModesFragment.view == null) return@getRegDomain
                // The region domain reply is passed under the key "regionNumber".
                findNavController().navigate(
                    R.id.action_configWifiModesFragment_to_configWifiSettingsFragment,
                    bundleOf("regionNumber" to it)
                )
                // The loader is only hidden after navigate has run, so it stays visible during the
                // transition.
                activity.showLoader(false)
            }
        }
        // ERROR and SUCCESS both show their message and then reset the state to NONE. Without the
        // reset, a recreated view would get the last state again from the LiveData and repeat the
        // dialog. NONE falls to the empty else branch.
        viewModel.identifyState.observe(viewLifecycleOwner) {
            when (it.state) {
                ConfigWifiModesViewModel.IdentifyState.ERROR -> {
                    showIdentifyMessage(it.message)
                    viewModel.resetIdentifyState()
                }

                ConfigWifiModesViewModel.IdentifyState.SUCCESS -> {
                    showIdentifyMessage(it.message)
                    viewModel.resetIdentifyState()
                }

                else -> {}
            }

        }
        viewModel.showLoader.observe(viewLifecycleOwner) {
            // The view model creates this value as false and never posts null.
            activity.showLoader(it!!)
        }
        // Registered with the fragment as owner, so it is active while the fragment is at least
        // started. Back pops this screen off the navigation stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            goBack()
        }
    }

    private fun goBack() {
        findNavController().popBackStack()
    }

    /**
     * Hides any loader left on by a pending region domain request when the user leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        activity.showLoader(false)
    }

    private fun showIdentifyMessage(message: Int?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        // A null message falls back to generic_error.
        builder.setMessage(message ?: R.string.generic_error)
        builder.setNeutralButton(
            R.string.ok
        ) { _, _ -> }
        builder.show()
    }

    private fun identifyDevice() {
        val ssid = activity.getConnectedSSID()
        // Identify is only sent while the phone is still on the device's own network, recognized
        // by the SSID starting with the OLD or NEW prefix. Any other SSID shows the
        // lost-connection dialog instead, and its OK button pops this screen.
        if (!ssid.startsWith(ModelWifi.ProtocolType.OLD.startingName)
            && !ssid.startsWith(ModelWifi.ProtocolType.NEW.startingName)
        ) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.connection_to_wifi_lost)
                .setMessage(R.string.connect_wifi_network_again)
                .setNeutralButton(
                    R.string.ok
                ) { _, _ -> goBack() }
                .show()
        } else {
            // The device name is passed as the view model's wifiSSID argument, where it is only
            // checked for being non-empty.
            viewModel.identifyDevice(activity.deviceName, activity.protocol)
        }
    }
}
