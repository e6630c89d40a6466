/*
 * Drives a Bluetooth LE device picker: it checks runtime permissions, that Bluetooth is on and
 * that the GPS provider is enabled, then scans for peripherals advertising BLEManager.serviceUUID
 * and polls bonded devices on a timer. Both sources become BLEDevice rows in the view model, which
 * the two observed lists render, and tapping a row shows the loader and hands the device to
 * BLEManager.connect. A lazily built BLEEventListener is registered with BLEManager and reacts to
 * connection outcomes, navigating onward with the device's lastError once a response carries info.
 * onStart clears the lists and reruns the checks, and the permission and enable-Bluetooth results
 * re-enter those checks. onStop stops the scan, replaces the timer and unregisters the state
 * receiver.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDevicesBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.model.ModelWifi

import java.util.Timer
import java.util.TimerTask

class BLEDevicesFragment : Fragment() {
    /**
     * Assigned in onCreateView; the callbacks, launchers and lazy properties below all read it, so
     * they rely on the view having been created first.
     */
    private lateinit var activity: ConfigWifiActivity
    private lateinit var binding: FragmentBleDevicesBinding
    private val viewModel: BLEDevicesViewModel by viewModels()
    /**
     * Records the last state requested through setScanning, so a scan is only started from idle
     * and only stopped while running.
     */
    private var isScanning = false
    /**
     * A var because a cancelled Timer cannot schedule again; onStop swaps in a fresh instance for
     * the next onStart.
     */
    private var timer = Timer()
    /**
     * Below Android 12 (S) the legacy BLUETOOTH plus fine location are checked; from S on, the
     * runtime scan and connect permissions plus both location permissions. The same list gates the
     * checks and the cancelDiscovery call in onStop.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    } else {
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
    /**
     * Receives the answer to the ACTION_REQUEST_ENABLE intent from checkViabilityConditions;
     * RESULT_OK reruns the checks, which now find the adapter enabled.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkViabilityConditions()
            } else {
                activity.showAlertDialog(
                    activity,
                    R.string.bluetooth_is_disabled
                ) {
                    activity.finish()
                }
            }
        }
    /**
     * The map holds only the permissions that were missing when the request was launched. For
     * example, if BLUETOOTH_SCAN is denied, the Bluetooth dialog shows and dismissing it navigates
     * back.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            for ((permission, granted) in results) {
                when (permission) {
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN -> {
                        if (!granted) {
                            activity.showAlertDialog(
                                activity,
                                R.string.requires_bluetooth_permission
                            ) {
                                findNavController().popBackStack()
                            }
                            // The first denied entry is told; the check runs once, after the
                            // loop, when every entry of the result map was granted.
                            return@registerForActivityResult
                        }
                    }
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        if (!granted) {
                            activity.showAlertDialog(
                                activity,
                                R.string.requires_location_permission
                            ) {
                                findNavController().popBackStack()
                            }
                            return@registerForActivityResult
                        }
                    }
                }
            }
            // An empty result (a cancelled request) starts no check.
            if (results.isNotEmpty()) checkViabilityConditions()
        }
    /**
     * Lazy so the system service is fetched on first use, after activity has been assigned.
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy {
        val bluetoothManager =
            activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }
    /**
     * bluetoothLeScanner can be null while Bluetooth is off, hence the safe calls in setScanning.
     */
    private val bleScanner by lazy {
        bluetoothAdapter.bluetoothLeScanner
    }
    private val scanSettings =
        ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build()
    /**
     * Only advertisements carrying the service UUID reach the callback; the name prefix is checked
     * there as well.
     */
    private val scanFilters =
        listOf(ScanFilter.Builder().setServiceUuid(BLEManager.serviceUUID).build())
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            try {
                // A null device name fails the == true test and skips the result. Reading the name
                // can throw SecurityException without the connect permission on S and later, which
                // the catch below handles.
                val name = result!!.device?.name
                if (name?.startsWith(ModelWifi.ProtocolType.BLE.startingName) == true) {
                    // The address, RSSI and raw scan record come from the advertisement; the click
                    // listener captures this result's device for the later connect.
                    val device = BLEDevice(
                        name,
                        result.device.address,
                        result.rssi,
                        result.scanRecord!!.bytes,
                        10,
                        View.OnClickListener {
                            activity.showLoader(true)
                            BLEManager.connect(result.device, activity)
                        }
                    )
                    viewModel.addScannedBLEDevice(device)
                }
            } catch (e: SecurityException) {
                activity.showAlertDialog(
                    activity,
                    R.string.requires_bluetooth_permission
                ) {
                    activity.finish()
                }
            }
        }
    }
    /**
     * Starts only on an idle-to-scanning change and stops only on scanning-to-idle while the
     * adapter is STATE_ON. isScanning takes willScan either way: if Bluetooth went off mid-scan,
     * stopScan is skipped, the flag still drops to false, and the next setScanning(true) starts a
     * new scan.
     */
    private fun setScanning(willScan: Boolean) {
        try {
            if (!isScanning && willScan) {
                bleScanner?.startScan(scanFilters, scanSettings, scanCallback)
            } else if (isScanning && !willScan && bluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
                bleScanner?.stopScan(scanCallback)
            }
            isScanning = willScan
        } catch (e: SecurityException) {
            activity.showAlertDialog(
                activity,
                R.string.requires_bluetooth_permission
            ) {
                activity.finish()
            }
        }
    }
    /**
     * Lazy, so one instance is registered in checkViabilityConditions and unregistered in
     * setParseResponse and onDetach. Each handler moves its UI work to the main thread with
     * runOnUiThread.
     */
    private val bLEEventListener by lazy {
        BLEEventListener().apply {
            setPeripheralNotFound {
                activity.runOnUiThread {
                    activity.showLoader(false)
                    AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(R.string.device_not_found_switch_on)
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setCancelable(false).show()
                }
            }
            setPairingCancelled {
                activity.runOnUiThread {
                    activity.showLoader(false)
                }
            }
            setSecurityException {
                activity.runOnUiThread {
                    activity.showAlertDialog(
                        activity,
                        R.string.requires_bluetooth_permission
                    ) {
                        activity.finish()
                    }
                }
            }
            // Both !! throw if the payload does not convert or has no data; responses whose data
            // has no info are ignored.
            setParseResponse {
                val resultData = it.toBLEResponseOrNull()!!.data!!
                if (resultData.info != null) {
                    activity.runOnUiThread {
                        // Unregistering before navigating keeps later responses from triggering a
                        // second navigation.
                        BLEManager.unregisterListener(this)
                        activity.showLoader(false)
                        findNavController().navigate(
                            R.id.action_bLEDevicesFragment_to_bLEDeviceFragment,
                            bundleOf("lastError" to resultData.info!!.lastError)
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Giving the binding the view's lifecycle owner lets its LiveData bindings update while
        // the view is alive.
        binding = FragmentBleDevicesBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // The cast throws if the fragment is hosted by any other activity type.
        activity = (requireActivity() as ConfigWifiActivity).apply {
            setTitle(R.string.searching_devices)
        }
        binding.connectedBleDevicesRv.run {
            layoutManager = LinearLayoutManager(activity)
            adapter =
                BLEDeviceAdapter(activity)
        }
        binding.scannedBleDevicesRv.run {
            layoutManager = LinearLayoutManager(activity)
            adapter =
                BLEDeviceAdapter(activity)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A copy is submitted because ListAdapter skips diffing when it is handed the same list
        // instance. The commit callback updates the empty-state views.
        viewModel.connectedBLEDevices.observe(viewLifecycleOwner) {
            (binding.connectedBleDevicesRv.adapter as BLEDeviceAdapter).submitList(
                it.toMutableList()
            ) { toggleBLEDevicesVisibility() }
        }
        viewModel.scannedBLEDevices.observe(viewLifecycleOwner) {
            (binding.scannedBleDevicesRv.adapter as BLEDeviceAdapter).submitList(it.toMutableList()) { toggleBLEDevicesVisibility() }
            // The view model's task starts once the first scanned devices arrive and is not
            // restarted while isTimerRunning reports true.
            if (it.isNotEmpty() && !viewModel.isTimerRunning()) {
                viewModel.startDeleteScannedBLEDevicesTask()
            }
        }
        binding.connectedBleDevicesIv.setOnClickListener {
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(R.string.connected_ble_device_info)
                .setNeutralButton(R.string.ok) { _, _ -> }.setCancelable(false)
                .show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start rebuilds both lists from a fresh scan and fresh bonded-device polls.
        viewModel.clearBLEDevices()
        checkViabilityConditions()
    }

    override fun onStop() {
        super.onStop()
        setScanning(false)
        // cancelDiscovery is only called when no required permission is missing and the adapter is
        // actually discovering.
        if (requiredPermissions.filterNot {
                ContextCompat.checkSelfPermission(
                    activity,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }.isEmpty() && bluetoothAdapter.isDiscovering) {
            bluetoothAdapter.cancelDiscovery()
        }
        // cancel drops pending bonded-device polls and purge clears them from the queue; the
        // replacement Timer is needed because scheduling on a cancelled one throws
        // IllegalStateException.
        timer.cancel()
        timer.purge()
        timer = Timer()
        // unregisterReceiver throws if the receiver was never registered, for example when the
        // checks stopped at permissions, so the failure is swallowed.
        runCatching { activity.unregisterReceiver(activity.bluetoothStateReceiver) }
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
        // The Timer that onStop left for the next onStart ends here, with its thread.
        timer.cancel()
    }

    /**
     * The order is permissions, then Bluetooth enabled, then receiver, listener, polling and scan.
     * The location check runs whenever the permissions are held, even while the enable request is
     * pending. Missing permissions go to the launcher, whose callback calls back into this method.
     */
    private fun checkViabilityConditions() {
        val missingPermissions = requiredPermissions.filterNot {
            ContextCompat.checkSelfPermission(
                activity,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
        if (missingPermissions.isEmpty()) {
            if (bluetoothAdapter.isEnabled == true) {
                activity.registerReceiver(
                    activity.bluetoothStateReceiver,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                )
                BLEManager.registerListener(bLEEventListener)
                // Periodically refresh the list of already paired devices
                timer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        try {
                            val pairedDevices = bluetoothAdapter.bondedDevices
                                .filter { it.name?.startsWith(ModelWifi.ProtocolType.BLE.startingName) == true }
                            pairedDevices.forEach { device ->
                                viewModel.addConnectedBLEDevice(
                                    BLEDevice(device.name, device.address, null, null, null, View.OnClickListener {
                                        activity.showLoader(true)
                                        BLEManager.connect(device, activity)
                                    })
                                )
                            }
                        } catch (e: SecurityException) {
                            // This runs on the Timer thread, so the dialog is posted to the main
                            // thread.
                            activity.runOnUiThread { activity.showAlertDialog(
                                activity,
                                R.string.requires_bluetooth_permission
                            ) {
                                activity.finish()
                            } }
                        }
                    }
                }, 3000, 5000)
                setScanning(true)
            } else {
                resultLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            }
            checkAndRequestLocation()
        } else {
            requestMultiplePermissions.launch(missingPermissions.toTypedArray())
        }
    }

    /**
     * The empty-state view shows only when both adapters' current lists are empty, and the
     * found-devices view otherwise. It is called after each list commit.
     */
    private fun toggleBLEDevicesVisibility() {
        if ((binding.connectedBleDevicesRv.adapter as BLEDeviceAdapter).currentList.isEmpty() && (binding.scannedBleDevicesRv.adapter as BLEDeviceAdapter).currentList.isEmpty()) {
            binding.run {
                devicesFoundCl.visibility = View.GONE
                devicesEmptyLl.visibility = View.VISIBLE
            }
        } else {
            binding.run {
                devicesEmptyLl.visibility = View.GONE
                devicesFoundCl.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the GPS provider is checked; if it is disabled, the dialog below asks the user to turn
     * it on.
     */
    private fun checkAndRequestLocation() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showEnableGPSDialog()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK opens the system location settings,
     * and cancel navigates back out of this screen.
     */
    private fun showEnableGPSDialog() {
        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(R.string.requires_location_permission)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                findNavController().popBackStack()
            }
            .show()
    }
}
