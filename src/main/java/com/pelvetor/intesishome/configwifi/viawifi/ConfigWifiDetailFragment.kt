/*
 * Shows the details of one scanned Wi-Fi network passed in as a ModelWifi argument, lets the user
 * enter a password when the network is secured, and sends the configuration when the connect menu
 * action is pressed. The work of choosing a service and checking the password is handed to
 * ConfigWifiDetailViewModel. The fragment observes that view model's one-shot response. On OK it
 * navigates to the success screen, and on missing fields it shows a dialog.
 */
package com.pelvetor.intesishome.configwifi.viawifi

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
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiDetailBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiDetailFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiDetailBinding
    private lateinit var configWifiActivity: ConfigWifiActivity

    private val viewModel: ConfigWifiDetailViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentConfigWifiDetailBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        // The host must be a ConfigWifiActivity, otherwise this cast throws; the reference is kept
        // to read protocol later.
        configWifiActivity = requireActivity() as ConfigWifiActivity

        configWifiActivity.setTitle(R.string.settings)

        // Without this call onCreateOptionsMenu is not invoked and the connect action never
        // appears.
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The network must be passed under WIFI_MODEL_KEY; a missing argument bundle or value
        // throws here before any view is filled.
        val wiFiNetwork = requireArguments().getParcelable<ModelWifi>(WIFI_MODEL_KEY)!!

        // Initialize variables and model
        viewModel.init(wiFiNetwork)

        // Initialize views
        binding.nameTv.text = wiFiNetwork.ssid
        binding.channelTv.text = "${wiFiNetwork.channel}"
        // A WiFiNetwork is built from the model's fields only to reuse its signalStrengthIcon
        // resource id for the current rssi.
        val signalStrengthIconRes = WiFiNetwork(
            wiFiNetwork.ssid, false, wiFiNetwork.ssid, wiFiNetwork.security, wiFiNetwork.channel, wiFiNetwork.rssi
        ).signalStrengthIcon
        binding.signalStrengthIv.setImageDrawable(AppCompatResources.getDrawable(requireContext(), signalStrengthIconRes))
        // Security and password rows are made visible only for a security value above zero; for
        // zero they keep their layout defaults.
        if (wiFiNetwork.security > 0) {
            binding.securityLevelTv.text = wiFiNetwork.readableSecurity
            binding.securityLevelCl.visibility = View.VISIBLE
            binding.passwordCl.visibility = View.VISIBLE
        }

        viewModel.setConfigResponse.observe(viewLifecycleOwner) {
            // A null value, which consumed() sets, is ignored so a re-delivered cleared response
            // does nothing.
            when (it ?: return@observe) {
                ConfigWifiDetailViewModel.SetConfigResponse.OK -> {
                    findNavController().navigate(
                        R.id.action_configWifiDetailFragment_to_configWifiSuccessFragment,
                        bundleOf("ssid" to wiFiNetwork.ssid)
                    )
                }
                ConfigWifiDetailViewModel.SetConfigResponse.MANDATORY_FIELDS_PENDING -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.complete_mandatory_fields)
                        .setNeutralButton(R.string.ok) { _, _ ->
                        }
                        .setCancelable(false)
                        .show()
                }
            }
            // Resetting after handling keeps a re-attached observer from navigating or showing the
            // dialog a second time.
            viewModel.consumed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.connect_i -> {
                // The activity's protocol decides whether the view model talks to the old or the
                // new service.
                val protocol = configWifiActivity.protocol!!
                viewModel.setConfig(protocol)

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    companion object {
        const val WIFI_MODEL_KEY = "wifiModel"
    }
}
