/*
 * Shows the last step of Wi-Fi setup over BLE and offers help. The optional "ssid" argument picks
 * the message and diagram. With an SSID, the message names that network and the normal connecting
 * diagram is shown. Without one, the WPS message and WPS diagram are shown. The help button opens
 * WebViewActivity at the Wi-Fi configuration endpoint with a help title.
 */
package com.pelvetor.intesishome.configwifi.viable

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
import com.pelvetor.intesishome.databinding.FragmentBleDeviceConfigDoneBinding

class BLEDeviceConfigDoneFragment : Fragment() {

    private lateinit var activity: ConfigWifiActivity
    private lateinit var binding: FragmentBleDeviceConfigDoneBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBleDeviceConfigDoneBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        // This is assigned here because onViewCreated and showHelp use it as the Context.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.device_config)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an SSID the device was configured through WPS
        arguments?.getString("ssid")?.let { ssid ->
            binding.text1Tv.text = getString(R.string.settings_applied_to_connect, ssid)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.connecting_diagram))
        } ?: run {
            binding.text1Tv.text = getString(R.string.wps_enabled_device)
            binding.stepsIv.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.connecting_diagram_wps))
        }
        binding.needHelpB.setOnClickListener { showHelp() }
    }

    private fun showHelp() {
        val intent = Intent(activity, WebViewActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the task before the web view starts. The
        // configuration activity is then gone, so going back from help does not return to this
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // The endpoint and title travel as extras under WebViewActivity's own keys.
        intent.putExtra(WebViewActivity.PARCELABLE_ENDPOINT, AppConstants.wifiConfigEndpoint)
        intent.putExtra(WebViewActivity.PARCELABLE_TITLE, getString(R.string.need_help_question))
        startActivity(intent)
    }
}
