/*
 * Scans a Wi-Fi QR code with the camera and sends the network it describes to a connected device
 * over BLE. handleResult parses the code into a Config and writes it as a SetConfigRequest. The
 * lazily built listener then waits for a reply asking for a reboot, sends the reboot and moves to
 * the done screen. The listener is registered on BLEManager in onCreateView and removed in
 * onDetach. The camera starts in onStart once permission is held and stops in onStop.
 */
package com.pelvetor.intesishome.configwifi.viable

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEEventListener
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEManager
import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.RebootRequest
import com.pelvetor.intesishome.api.wifiConfig.ble.SetConfigRequest
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentBleDeviceScanQrBinding
import com.pelvetor.intesishome.extensions.toBLEResponseOrNull
import com.pelvetor.intesishome.extensions.toWifiQrFields
import com.pelvetor.intesishome.model.WiFiSecurity

import me.dm7.barcodescanner.zxing.ZXingScannerView

class BLEDeviceScanQRFragment : Fragment(), ZXingScannerView.ResultHandler {

    /**
     * Set from the scanned code and handed to the done screen as its "ssid" argument.
     */
    private var ssid: String? = null
    private lateinit var binding: FragmentBleDeviceScanQrBinding
    private lateinit var activity: ConfigWifiActivity
    private val supportedFormats = arrayListOf(
        BarcodeFormat.QR_CODE,
        BarcodeFormat.DATA_MATRIX
    )
    private lateinit var scannerView: ZXingScannerView
    /**
     * The callbacks touch dialogs and navigation, so each one posts its work to the UI thread.
     */
    private val bLEEventListener: BLEEventListener by lazy {
        BLEEventListener().apply {
            // Only a reply whose data has rebootrequired true acts. Unparsable replies (null) and
            // all others are ignored, and the loader stays shown.
            parseResponse = { data ->
                val response = data.toBLEResponseOrNull()
                if (response?.data?.rebootrequired == true) {
                    activity.runOnUiThread {
                        // Unregistered first, so later replies or a disconnect no longer reach
                        // these callbacks.
                        BLEManager.unregisterListener(this)
                        BLEManager.writeCharacteristic(RebootRequest().encode())
                        activity.showLoader(false)
                        findNavController().navigate(
                            R.id.action_bLEDeviceScanQRFragment_to_bLEDeviceConfigDoneFragment,
                            bundleOf("ssid" to ssid)
                        )
                    }
                }
            }
            peripheralDisconnected = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.device_signal_lost) {
                        findNavController().navigate(R.id.action_to_configWifiViaBleNavGraph)
                    }
                }
            }
            securityException = {
                activity.runOnUiThread {
                    activity.showAlertDialog(activity, R.string.requires_bluetooth_permission) {
                        activity.finish()
                    }
                }
            }
        }
    }
    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. A denial shows an explanation and then leaves this screen.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                startCamera()
            } else {
                activity.showAlertDialog(activity, R.string.camera_permission_description) {
                    findNavController().popBackStack()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBleDeviceScanQrBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // The cast means this fragment can only be hosted by ConfigWifiActivity; its showLoader
        // and showAlertDialog are used throughout.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.scan_wifi_network_qr)

        // The view is only built here; the camera starts in onStart, after the permission check.
        scannerView = ZXingScannerView(activity).also {
            it.setFormats(supportedFormats)
            it.setAutoFocus(true)
        }
        binding.scanContainer.addView(scannerView)

        BLEManager.registerListener(bLEEventListener)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from the background restarts the camera that onStop
        // stopped.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            requestPermission.launch(android.Manifest.permission.CAMERA)
        }
    }

    override fun onStop() {
        super.onStop()
        scannerView.stopCamera()
    }

    override fun onDetach() {
        super.onDetach()
        BLEManager.unregisterListener(bLEEventListener)
    }

    /**
     * Example: "WIFI:S:Home;T:WPA;P:p\;w;;" splits into "S:Home", "T:WPA", "P:p;w" (escapes
     * undone), which gives SSID Home, type WPA and password p;w. ssid is kept for the done screen.
     */
    override fun handleResult(rawResult: Result?) {
        // Every path that does not send a config falls through to the invalid-QR dialog below.
        // These are no text, no "WIFI:" prefix, or no S: field.
        val config = Config()
        rawResult?.text?.let { text ->
            if (text.startsWith("WIFI:")) {
                // WIFI:S:<SSID>;T:<WEP|WPA|nopass>;P:<PASSWORD>;;
                val data = text.removePrefix("WIFI:").toWifiQrFields()
                ssid = data.firstOrNull { s -> s.startsWith("S:") }?.removePrefix("S:")
                val security = data.firstOrNull { s -> s.startsWith("T:") }?.removePrefix("T:")
                val password = data.firstOrNull { s -> s.startsWith("P:") }?.removePrefix("P:")

                ssid?.let {
                    config.ssid = it
                    config.dhcp = true
                    // Any T: value other than nopass, WPA included, is sent as the WEP security
                    // number together with the P: value. A missing T: or nopass sends OPEN with no
                    // password.
                    if (security != null && security != "nopass") {
                        config.security = WiFiSecurity.WEP.number
                        config.pass = password
                    } else {
                        config.security = WiFiSecurity.OPEN.number
                    }
                    // The preview is resumed only from the invalid-QR dialog, so after sending,
                    // the screen waits on the loader for the BLE reply.
                    activity.showLoader(true)
                    BLEManager.writeCharacteristic(SetConfigRequest(config).encode())
                    return
                }
            }
        }

        // The dialog cannot be cancelled, so OK is the only way out. It resumes the preview for
        // another scan.
        AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.invalid_qr))
            .setNeutralButton(R.string.ok) { _, _ ->
                scannerView.resumeCameraPreview(this@BLEDeviceScanQRFragment)
            }
            .setCancelable(false)
            .show()
    }

    private fun startCamera() {
        // The handler is set before starting, so decoded codes reach handleResult.
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }
}
