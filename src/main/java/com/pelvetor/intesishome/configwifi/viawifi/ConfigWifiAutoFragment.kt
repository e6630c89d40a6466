/*
 * Shows the Wi-Fi networks reported by a device service and opens the detail screen for the
 * network the user taps. On each resume it picks a service by the host activity's protocol and has
 * the view model poll it every three seconds. Results come back through LiveData and fill the
 * adapter, or show an empty panel when there are none. Failures open a dialog. onPause stops the
 * polling, so scans run only while the fragment is resumed.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiAutoBinding
import com.pelvetor.intesishome.model.ModelWifi
import java.util.Timer
import java.util.TimerTask

class ConfigWifiAutoFragment : Fragment() {

    private lateinit var binding: FragmentConfigWifiAutoBinding
    /**
     * Set in initView; forceScanNetworks reads it from onResume, which the lifecycle runs after
     * onCreateView.
     */
    private lateinit var configActivity: ConfigWifiActivity
    private lateinit var adapter: ConfigWifiAutoAdapter
    private val viewModel: ConfigWifiAutoViewModel by viewModels()

    /**
     * Replaced in onPause, because a java.util.Timer cannot schedule new tasks once it has been
     * cancelled. onDestroy cancels the last one, so its thread ends.
     */
    private var timer: Timer = Timer()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentConfigWifiAutoBinding.inflate(inflater, container, false)

        initView()
        initObservers()

        return binding.root
    }

    private fun initView() {
        // Throws ClassCastException if any other activity hosts this fragment.
        configActivity = requireActivity() as ConfigWifiActivity

        configActivity.setTitle(R.string.searching_wifi_networks_title)

        // Setup adapter
        adapter = ConfigWifiAutoAdapter {
            // The tapped model goes to the detail screen under WIFI_MODEL_KEY, so ModelWifi must
            // be a type bundleOf accepts, or this call throws.
            findNavController().navigate(R.id.action_configWifiAutoFragment_to_configWifiDetailFragment, bundleOf(ConfigWifiDetailFragment.WIFI_MODEL_KEY to it))
        }
        binding.wifiList.layoutManager = LinearLayoutManager(requireContext())
        binding.wifiList.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        forceScanNetworks()
    }

    private fun forceScanNetworks() {
        // Only NEW and OLD start polling. Any other protocol runs no scan and leaves the list
        // unchanged.
        when (configActivity.protocol) {
            ModelWifi.ProtocolType.NEW -> {
                configActivity.checkConnectedSSID {
                    findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
                }
                // There is no initial delay and the period is 3 * 1000 ms. The first scan runs at
                // once on the timer's own thread and then repeats every 3 s, so results arrive off
                // the main thread.
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        viewModel.scanNetworksFromWifiDevice(AWService.getInstance())
                    }
                }, 0, 3 * 1000)
            }
            ModelWifi.ProtocolType.OLD -> {
                configActivity.checkConnectedSSID {
                    findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
                }
                // Same schedule as the NEW branch, but the scans go to IHService instead of
                // AWService.
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        viewModel.scanNetworksFromWifiDevice(IHService.getInstance())
                    }
                }, 0, 3 * 1000)
            }
            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()

        configActivity.showLoader(false)
        // Cancel and purge drop the pending task before the timer is swapped for a fresh one.
        timer.cancel()
        timer.purge()
        timer = Timer()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private fun initObservers() {
        // The initial value is (false, null), so no dialog opens until the view model posts a true
        // flag.
        viewModel.showError.observe(viewLifecycleOwner, {
            if (it.first) {
                showError(it.second)
            }
        })

        viewModel.scannedNetworks.observe(viewLifecycleOwner, {
            // When the list is empty, the list view is hidden and the empty-state panel is shown
            // in its place.
            if (it != null) {
                adapter.list = it
                if (!it.isNullOrEmpty()) {
                    binding.wifiNetworksEmptyLl.visibility = View.GONE
                    binding.wifiList.visibility = View.VISIBLE
                } else {
                    binding.wifiList.visibility = View.GONE
                    binding.wifiNetworksEmptyLl.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun showError(errorResId: Int?) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)

        builder.setTitle(getString(R.string.networks))
        // A null resource id falls back to the generic error text.
        builder.setMessage(errorResId ?: R.string.generic_error)
        builder.setNeutralButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

}
