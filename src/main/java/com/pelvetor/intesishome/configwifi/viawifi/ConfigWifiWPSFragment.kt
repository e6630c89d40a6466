/*
 * Lets the user put a device into WPS mode, then moves on to the success screen. Once the host
 * activity exists, its protocol is read; for NEW or OLD the activity is asked to check the
 * connected SSID, with a callback that navigates into the via-Wi-Fi graph. The connect menu item
 * sends setWPS through IHService for OLD or AWService for NEW and then navigates to the success
 * fragment without arguments. Any other protocol makes the menu item do nothing.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiWpsBinding
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiWPSFragment : Fragment() {

    // view
    private lateinit var binding: FragmentConfigWifiWpsBinding
    /**
     * Set in onActivityCreated; onStop and the menu handler read it, so they depend on that having
     * run first.
     */
    private lateinit var activity: ConfigWifiActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentConfigWifiWpsBinding.inflate(inflater, container, false)
        // Without this, onCreateOptionsMenu is never called and the connect item does not appear.
        setHasOptionsMenu(true)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity = requireActivity() as ConfigWifiActivity
        if (activity.protocol == ModelWifi.ProtocolType.NEW ||
            activity.protocol == ModelWifi.ProtocolType.OLD) {
            activity.checkConnectedSSID {
                findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The activity's loader is switched off whenever this screen stops, whatever turned it on.
        activity.showLoader(false)
    }

    // region Options Menú
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connect, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.connect_i -> {
                showStartWPSConfigWifi()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    // endregion

    private fun showStartWPSConfigWifi() {
        // Protocols other than OLD and NEW return here, skipping both the request and the
        // navigation.
        when (activity.protocol) {
            ModelWifi.ProtocolType.OLD -> IHService.getInstance().setWPS()
            ModelWifi.ProtocolType.NEW -> AWService.getInstance().setWPS()
            else -> return
        }
        showSuccessWifiActivity()
    }

    private fun showSuccessWifiActivity() {
        // No "ssid": the success screen shows its WPS text.
        findNavController().navigate(R.id.action_configWifiWPSFragment_to_configWifiSuccessFragment)
    }
}
