/*
 * Shows the closing screen of Wi-Fi device setup, picking its message and connection diagram by
 * whether an "ssid" argument arrived. onCreateView inflates the binding, casts the host to
 * ConfigWifiActivity and sets its title, so this fragment must live inside that activity or the
 * cast throws. onViewCreated then fills the text and image and wires the help button, which opens
 * WebViewActivity on the Wi-Fi configuration endpoint.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.pelvetor.intesishome.AppConstants
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.activities.WebViewActivity
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSuccessBinding

class ConfigWifiSuccessFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiSuccessBinding
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentConfigWifiSuccessBinding.inflate(inflater, container, false)
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device_config)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WPS fragment passes no "ssid". A missing or null value selects the WPS variant.
        val ssid = arguments?.getString("ssid")
        if (ssid == null) { // default WPS
            binding.text1Tv.text = getString(R.string.wps_enabled_device)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.connecting_diagram_wps))
        } else {
            // The SSID fills the placeholder of settings_applied_to_connect, so the user sees the
            // network name they chose.
            binding.text1Tv.text = getString(R.string.settings_applied_to_connect, ssid)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.connecting_diagram))
        }
        binding.needHelpB.setOnClickListener { showHelp() }
    }

    private fun showHelp() {
        Intent(requireContext(), WebViewActivity::class.java).apply {
            // NEW_TASK allows the start from any context; REORDER_TO_FRONT brings an already
            // running WebViewActivity forward instead of stacking another copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.wifiConfigEndpoint)
            putExtra(WebViewActivity.PARCELABLE_TITLE, getString(R.string.need_help_question))
            startActivity(this)
        }
    }
}
