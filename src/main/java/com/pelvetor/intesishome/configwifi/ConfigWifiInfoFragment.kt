/*
 * Offers the choice between configuring the device over Bluetooth or over Wi-Fi, and routes each
 * button to its own navigation graph. It also hides the host activity's loader when the screen
 * stops.
 */
package com.pelvetor.intesishome.configwifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.databinding.FragmentConfigWifiInfoBinding

class ConfigWifiInfoFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = FragmentConfigWifiInfoBinding.inflate(layoutInflater, container, false)

        requireActivity().setTitle(R.string.device_config)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.bluetoothB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiInfoFragment_to_configWifiViaBleNavGraph)
        }

        binding.wifiB.setOnClickListener {
            findNavController().navigate(R.id.action_configWifiInfoFragment_to_configWifiViaWifiNavGraph)
        }

        // Only the Bluetooth button gets the primary color here.
        binding.bluetoothB.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
    }

    /**
     * Hides the loader whenever this screen stops. The cast means this fragment works only inside
     * ConfigWifiActivity, and any other host would throw.
     */
    override fun onStop() {
        super.onStop()
        (requireActivity() as ConfigWifiActivity).showLoader(false)
    }
}
