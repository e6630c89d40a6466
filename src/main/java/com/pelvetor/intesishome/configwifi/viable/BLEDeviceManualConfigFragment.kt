/*
 * Lets the user type Wi-Fi settings by hand and send them to a device over BLE. The two switches
 * set the security mode and the DHCP flag on the view model, show or hide the fields that go with
 * them, and re-run field checks. The connect menu item asks the view model to build a config. The
 * observed result either writes a SetConfigRequest through BLEManager or shows an alert. A
 * listener registered in onCreateView and removed in onDetach watches the device's replies and
 * moves to the done screen once the device says a reboot is required.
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceManualConfigBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.WiFiSecurity

class BLEDeviceManualConfigFragment : Fragment() {

    private val viewModel: BLEDeviceManualConfigViewModel by viewModels()
    private lateinit var binding: FragmentBleDeviceManualConfigBinding
    /**
     * Assigned in onCreateView before the listener is registered, so every listener callback that
     * uses it runs after it is set.
     */
    private lateinit var activity: ConfigWifiActivity

    /**
     * Lazy, so registerListener and both unregisterListener calls act on one shared instance. Each
     * callback switches to the UI thread with runOnUiThread before it shows dialogs or navigates.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralDisconnected {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        // Losing the device sends the user back into the BLE setup graph once they
                        // dismiss the alert.
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            setSecurityException {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        // Without Bluetooth permission the flow cannot go on, so the whole
                        // activity is closed.
                        activity.finish()
                    }
                }
            }
            setParseResponse {
                // A reply that does not parse, or has no data, gives null, so the check below is
                // false and nothing happens. Only an explicit rebootrequired of true moves the
                // flow on.
                it.toBLEResponseOrNull()?.data.let { data ->
                    if (true == data?.rebootrequired) {
                        activity.runOnUiThread {
                            // Removed before the reboot is written, so any disconnect after the
                            // reboot never reaches the signal-lost handler above.
                            BLEManager.unregisterListener(this@apply)
                            BLEManager.writeCharacteristic(RebootRequest().encode())
                            // Hides the loader that was shown when the config was sent.
                            activity.showLoader(false)
                            findNavController().navigate(
                                R.id.action_bLEDeviceManualConfigFragment_to_bLEDeviceConfigDoneFragment,
                                bundleOf("ssid" to viewModel.ssid.value)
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
        binding = FragmentBleDeviceManualConfigBinding.inflate(inflater, container, false)
        // Needed so LiveData bound in the layout updates with the view's lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.configuration_type_manual)
        // Without this the connect item from R.menu.connect would not be added to the toolbar.
        setHasOptionsMenu(true)
        // Paired with the unregister in onDetach.
        BLEManager.registerListener(bLEEventListener)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            // Checked means WEP with the password row shown. Unchecked means OPEN with the
            // password row hidden. checkFields re-checks the form after each change.
            securitySc.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    this@BLEDeviceManualConfigFragment.viewModel.security = WiFiSecurity.WEP
                    securitySc.text = getString(R.string.wep_wpa2)
                    passwordLl.visibility = View.VISIBLE
                    this@BLEDeviceManualConfigFragment.viewModel.checkFields()

                } else {
                    this@BLEDeviceManualConfigFragment.viewModel.security = WiFiSecurity.OPEN
                    securitySc.text = getString(R.string.open)
                    passwordLl.visibility = View.GONE
                    this@BLEDeviceManualConfigFragment.viewModel.checkFields()
                }
            }

            // Checked means static IP, which shows the IP, DNS, subnet mask and gateway rows.
            // Unchecked means DHCP, which hides all five.
            hostSc.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    this@BLEDeviceManualConfigFragment.viewModel.isDHCP = false
                    hostSc.text = getString(R.string.static_ip)
                    ipAddressLl.visibility = View.VISIBLE
                    dns1Ll.visibility = View.VISIBLE
                    dns2Ll.visibility = View.VISIBLE
                    subnetMaskLl.visibility = View.VISIBLE
                    gatewayLl.visibility = View.VISIBLE
                    this@BLEDeviceManualConfigFragment.viewModel.checkFields()
                } else {
                    this@BLEDeviceManualConfigFragment.viewModel.isDHCP = true
                    hostSc.text = getString(R.string.dhcp)
                    ipAddressLl.visibility = View.GONE
                    dns1Ll.visibility = View.GONE
                    dns2Ll.visibility = View.GONE
                    subnetMaskLl.visibility = View.GONE
                    gatewayLl.visibility = View.GONE
                    this@BLEDeviceManualConfigFragment.viewModel.checkFields()
                }
            }

            // Fires after buildConfig is called from the connect menu item. Each BuildResponse
            // either sends the config or explains why it was refused.
            this@BLEDeviceManualConfigFragment.viewModel.buildConfigResponse.observe(viewLifecycleOwner) {
                when (it.buildResponse) {
                    BLEDeviceManualConfigViewModel.BuildResponse.OK -> {
                        activity.showLoader(true)
                        // The loader stays up until a reply with rebootrequired true comes in
                        // through the listener.
                        BLEManager.writeCharacteristic(SetConfigRequest(it.config).encode())
                    }
                    BLEDeviceManualConfigViewModel.BuildResponse.MANDATORY_FIELDS_PENDING -> {
                        // The empty click handler just closes the dialog. Because setCancelable is
                        // false, the user has to press OK.
                        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                            .setMessage(getString(R.string.complete_mandatory_fields))
                            .setNeutralButton(R.string.ok) { _, _ -> }
                            .setCancelable(false)
                            .show()
                    }
                    BLEDeviceManualConfigViewModel.BuildResponse.INVALID_IP -> {
                        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                            .setMessage(getString(R.string.invalid_ip))
                            .setNeutralButton(R.string.ok) { _, _ -> }
                            .setCancelable(false)
                            .show()
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.connect_i -> {
                // The result arrives through the buildConfigResponse observer set up in
                // onViewCreated, not as a return value.
                viewModel.buildConfig()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Stops callbacks once the fragment leaves its activity, since they use activity and
        // findNavController.
        BLEManager.unregisterListener(bLEEventListener)
    }
}
