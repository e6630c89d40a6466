/*
 * Gates the Wi-Fi setup flow on the phone's current network. Continue checks the fine-location
 * permission and asks for it through requestPermission when it is missing. Either granted path
 * calls checkNetwork, which accepts only an SSID starting with the OLD or NEW unit prefix before
 * navigating on. A refusal or a wrong network ends in a dialog with a single OK button.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiConnectBinding
import com.pelvetor.intesishome.model.ModelWifi

/**
 * Start of the Wi-Fi graph: the phone must be on the unit's own access point. Continue reads the
 * connected SSID (which needs the location permission), sets it as the activity's deviceName (and
 * so its protocol) and opens the modes screen; on any other network it says so.
 */
class ConfigWifiConnectFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiConnectBinding
    private lateinit var activity: ConfigWifiActivity

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment is started.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                checkNetwork()
            } else {
                showMessage(getString(R.string.location_permission_description))
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentConfigWifiConnectBinding.inflate(inflater, container, false)
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device_config)
        // UnitAp reads this context for every request, so it is set here before any later screen
        // talks to the unit.
        IHAWServiceCompatible.context = requireContext().applicationContext
        binding.continueB.setOnClickListener {
            // With the permission already held, the network is checked at once. Otherwise the
            // request's result calls checkNetwork when granted.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                checkNetwork()
            } else {
                requestPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
        return binding.root
    }

    private fun checkNetwork() {
        val ssid = activity.getConnectedSSID()
        // Example: an SSID that begins with the NEW prefix passes. A home network's SSID shows
        // not_on_unit_ap with that name filled in.
        if (ssid.startsWith(ModelWifi.ProtocolType.OLD.startingName) || ssid.startsWith(ModelWifi.ProtocolType.NEW.startingName)) {
            activity.deviceName = ssid
            findNavController().navigate(R.id.action_configWifiConnectFragment_to_configWifiModesFragment)
        } else {
            showMessage(getString(R.string.not_on_unit_ap, ssid))
        }
    }

    private fun showMessage(message: String) {
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(message)
            .setNeutralButton(R.string.ok) { _, _ -> }
            .show()
    }
}
