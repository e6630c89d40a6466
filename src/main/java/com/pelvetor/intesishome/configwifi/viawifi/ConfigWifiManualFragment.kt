/*
 * Lets the user type Wi-Fi settings by hand and send them to the device through
 * ConfigWifiManualViewModel. The view model is bound to the layout, and the switch and spinner
 * listeners write security, WEP, and DHCP choices into it. Which security controls appear depends
 * on the host activity's protocol. An observer on the security value shows or hides the WEP and
 * password rows. The connect menu item calls setConfig, and the one-shot response observer either
 * moves on to the success screen or shows an alert.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiManualBinding
import com.pelvetor.intesishome.model.ModelWifi

/**
 * Fragment used to enter the Wi-Fi settings manually.
 * The security options shown depend on the protocol of the device being configured.
 * The connect options menu item sends the configuration through the view model.
 */
class ConfigWifiManualFragment : Fragment() {

    /**
     * Scoped to this fragment, so its state survives view recreation but is lost when the fragment
     * is destroyed.
     */
    private val viewModel by viewModels<ConfigWifiManualViewModel>()
    private lateinit var binding: FragmentConfigWifiManualBinding
    /**
     * Kept so the listeners and the menu handler can read the protocol chosen earlier in the flow.
     */
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentConfigWifiManualBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        // The cast fails at runtime if the fragment is hosted by any other activity.
        activity = requireActivity() as ConfigWifiActivity

        //Set the title and check if we are still connected
        activity.setTitle(R.string.configuration_type_manual)
        // checkConnectedSSID decides when the lambda runs; when it does, the user is sent back to
        // the via-Wi-Fi graph.
        activity.checkConnectedSSID {
            findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
        }
        // Without this call, onCreateOptionsMenu is never invoked and the connect item never
        // appears.
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only OLD gets the radio-group UI; any other protocol value, including null, falls
        // through to the new-gen switch.
        if (activity.protocol == ModelWifi.ProtocolType.OLD) {
            binding.securityNewGenLl.visibility = View.GONE
            binding.securityOldGenLl.visibility = View.VISIBLE

            // Any checked id other than open or WEP maps to WPA, so an unexpected radio button
            // still yields a valid security value.
            binding.securityOldGenRg.setOnCheckedChangeListener { _, checkedId ->
                viewModel.security.value = when (checkedId) {
                    R.id.open_rb -> ConfigWifiManualViewModel.Security.OPEN
                    R.id.wep_rb -> ConfigWifiManualViewModel.Security.WEP
                    else -> ConfigWifiManualViewModel.Security.WPA
                }
            }

            //WEP switch listener
            binding.wepAuthSc.setOnCheckedChangeListener { _, isChecked ->
                viewModel.wEPAuth = if (isChecked) ConfigWifiManualViewModel.WEPAuthMode.SHARED else ConfigWifiManualViewModel.WEPAuthMode.OPEN
            }

            //WEP index
            binding.wepIndexS.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner is zero-based but the WEP index is stored one-based, e.g.
                    // position 0 gives index 1 and position 3 gives index 4.
                    viewModel.wEPIndex = position + 1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    //empty
                }
            }

        } else { //new gen
            binding.securityOldGenLl.visibility = View.GONE
            binding.securityNewGenLl.visibility = View.VISIBLE

            // The switch offers only two states, on meaning WPA (labelled WPA2) and off meaning
            // open, so WEP is never chosen on this path.
            binding.securityNewGenSc.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    viewModel.security.value = ConfigWifiManualViewModel.Security.WPA
                    binding.securityNewGenSc.text = getString(R.string.wpa2)
                } else {
                    viewModel.security.value = ConfigWifiManualViewModel.Security.OPEN
                    binding.securityNewGenSc.text = getString(R.string.open)
                }
            }
        }

        //Set DHCP / Static IP switch listener
        binding.hostSc.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checked means static IP, so the address, mask and gateway rows are shown, and
                // checkFields re-runs so validation follows the new mode.
                viewModel.isDHCP = false
                binding.hostSc.text = getString(R.string.static_ip)
                binding.ipAddressLl.visibility = View.VISIBLE
                binding.subnetMaskLl.visibility = View.VISIBLE
                binding.gatewayLl.visibility = View.VISIBLE
                viewModel.checkFields()
            } else {
                viewModel.isDHCP = true
                binding.hostSc.text = getString(R.string.dhcp)
                binding.ipAddressLl.visibility = View.GONE
                binding.subnetMaskLl.visibility = View.GONE
                binding.gatewayLl.visibility = View.GONE
                viewModel.checkFields()
            }
        }

        // checkFields runs first on every change, so validation always matches the current
        // security type before the rows are toggled.
        viewModel.security.observe(viewLifecycleOwner) {
            viewModel.checkFields()
            when (it) {
                ConfigWifiManualViewModel.Security.OPEN -> {
                    binding.wepAuthLl.visibility = View.GONE
                    binding.wepIndexLl.visibility = View.GONE
                    binding.passwordLl.visibility = View.GONE
                }
                ConfigWifiManualViewModel.Security.WEP -> {
                    binding.wepAuthLl.visibility = View.VISIBLE
                    binding.wepIndexLl.visibility = View.VISIBLE
                    binding.passwordLl.visibility = View.VISIBLE
                }
                ConfigWifiManualViewModel.Security.WPA -> {
                    binding.wepAuthLl.visibility = View.GONE
                    binding.wepIndexLl.visibility = View.GONE
                    binding.passwordLl.visibility = View.VISIBLE
                }
            }
        }

        //Observe setup responses
        viewModel.setConfigResponse.observe(viewLifecycleOwner) {
            // A consumed (null) response is skipped. Each response is handled separately, and only OK
            // leaves this screen.
            when (it ?: return@observe) {
                // The SSID is read from the view model at navigation time and passed under the
                // "ssid" key.
                ConfigWifiManualViewModel.SetConfigResponse.OK -> {
                    //If everything went properly show success message
                    findNavController().navigate(
                        R.id.action_configWifiManualFragment_to_configWifiSuccessFragment,
                        bundleOf("ssid" to viewModel.ssid.value)
                    )
                }
                // Both alert dialogs are non-cancelable, so they close only through the OK button;
                // the user stays on this screen to correct the input.
                ConfigWifiManualViewModel.SetConfigResponse.MANDATORY_FIELDS_PENDING -> {
                    AlertDialog.Builder(requireContext()).setMessage(R.string.complete_mandatory_fields)
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false).show()
                }
                ConfigWifiManualViewModel.SetConfigResponse.INVALID_IP -> {
                    AlertDialog.Builder(requireContext()).setMessage(R.string.invalid_ip)
                        .setNeutralButton(R.string.ok) { _, _ -> }.setCancelable(false).show()
                }
            }
            // LiveData redelivers its last value to a new observer, e.g. after the view is
            // recreated; consuming it here stops the dialog or navigation from repeating.
            viewModel.consumed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the connect item as handled; other items go to the default
        // handling.
        return when (item.itemId) {
            R.id.connect_i -> {
                // The protocol must be set before connect is pressed, because the !! throws if it
                // is null.
                viewModel.setConfig(activity.protocol!!)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
