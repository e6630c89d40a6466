/*
 * Shows the device's region (USA, Europe or Japan) as a radio group and saves the chosen one
 * through the service for the activity's protocol. The starting choice comes from the
 * "regionNumber" argument. Any later change to the selection shows a notice dialog. The Save menu
 * item turns the checked button into a region number, sends it, and pops back.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.Region
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiSettingsBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiSettingsFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiSettingsBinding
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiSettingsBinding.inflate(inflater, container, false)
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.advanced_configuration)
        // Without this, onCreateOptionsMenu is not called and the Save item never appears.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was opened without arguments, and getInt gives 0
        // when the key is missing.
        val region = Region.get(requireArguments().getInt("regionNumber"))
        // Covers all three Region values, so the when needs no else branch.
        val regionRb = when (region) {
            Region.USA -> binding.usaRb.id
            Region.Europe -> binding.europeRb.id
            Region.Japan -> binding.japanRb.id
        }
        // The radio button is checked before the listener is attached, so setting the starting
        // region does not show the dialog.
        binding.regionRg.check(regionRb)

        activity.checkConnectedSSID {
            findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
        }

        binding.regionRg.setOnCheckedChangeListener { _, _ ->
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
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
        if (item.itemId == R.id.save_i) {
            // If no button is checked the region is -1, and that value is still passed to
            // setRegion.
            val region = when (binding.regionRg.checkedRadioButtonId) {
                binding.usaRb.id -> Region.USA.number
                binding.europeRb.id -> Region.Europe.number
                binding.japanRb.id -> Region.Japan.number
                else -> -1
            }
            // For a protocol other than NEW or OLD, nothing is sent, yet the screen still pops
            // back.
            when (activity.protocol) {
                ModelWifi.ProtocolType.NEW -> AWService.getInstance().setRegion(region)
                ModelWifi.ProtocolType.OLD -> IHService.getInstance().setRegion(region)
                else -> {}
            }

            findNavController().popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
