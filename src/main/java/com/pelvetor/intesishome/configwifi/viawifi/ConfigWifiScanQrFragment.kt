/*
 * Reads a Wi-Fi QR or Data Matrix code with the camera and passes the network it names to the
 * device being set up. The camera starts in onStart if the CAMERA permission is held. Otherwise
 * the permission launcher asks for it, calls checkCameraPermission again on grant, and on refusal
 * shows a dialog that pops back. handleResult parses the payload, sends the SSID, security and
 * password through IHService or AWService depending on the activity's protocol, then opens the
 * success screen. onStop stops the camera, so every onStart has to start it again.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.configwifi.ConfigWifiActivity
import com.pelvetor.intesishome.databinding.FragmentConfigWifiScanQrBinding
import com.pelvetor.intesishome.extensions.toWifiQrFields
import com.pelvetor.intesishome.model.ModelWifi
import com.pelvetor.intesishome.model.WiFiSecurity
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ConfigWifiScanQrFragment : Fragment(), ZXingScannerView.ResultHandler {

    /**
     * binding and activity are assigned in onCreateView, which runs before onViewCreated reads
     * activity.
     */
    private lateinit var binding: FragmentConfigWifiScanQrBinding
    private lateinit var activity: ConfigWifiActivity
    private lateinit var scannerView: ZXingScannerView

    private val supportedFormats = arrayListOf(
        BarcodeFormat.QR_CODE,
        BarcodeFormat.DATA_MATRIX
    )

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts,
     * which the Activity Result API requires.
     */
    private val requestPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted ->
            if (permissionGranted) {
                // Runs the same check again so that, now that the permission is held, the result
                // handler is set and the camera starts.
                checkCameraPermission()
            } else {
                AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                    .setMessage(getString(R.string.camera_permission_description))
                    .setNeutralButton(R.string.ok) { _, _ -> findNavController().popBackStack() }
                    .show()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigWifiScanQrBinding.inflate(inflater, container, false)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = requireActivity() as ConfigWifiActivity
        activity.setTitle(R.string.scan_wifi_network_qr)

        // The scanner view is created here, but its camera is started only in
        // checkCameraPermission.
        scannerView = ZXingScannerView(requireContext())
        scannerView.setFormats(supportedFormats)
        scannerView.setAutoFocus(true)
        binding.scanContainer.addView(scannerView)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        checkCameraPermission()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity.checkConnectedSSID {
            findNavController().navigate(R.id.action_to_configWifiViaWifiNavGraph)
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with startCamera in onStart, so leaving the screen releases the camera.
        scannerView.stopCamera()
        activity.showLoader(false)
    }

    /**
     * A null result or null text leaves ssid null, which leads to the invalid-QR dialog below.
     */
    override fun handleResult(result: Result?) {
        var ssid: String? = null
        var security: String? = null
        var password: String? = null

        // Wi-Fi QR payload: "WIFI:S:<ssid>;T:<security>;P:<password>;;"
        result?.text?.let { qr ->
            if (qr.startsWith("WIFI:")) {
                // Example: "WIFI:S:Home;T:WPA;P:a\;b;;" becomes ["S:Home", "T:WPA", "P:a;b"]
                // (escapes undone). Each field is then found by its prefix, so field order does not
                // matter.
                val fields = qr.removePrefix("WIFI:").toWifiQrFields()
                // A payload with no S: field gives a null ssid and counts as invalid, while "S:;"
                // gives an empty, non-null ssid and is sent.
                ssid = fields.find { it.startsWith("S:") }?.removePrefix("S:")
                security = fields.find { it.startsWith("T:") }?.removePrefix("T:")
                password = fields.find { it.startsWith("P:") }?.removePrefix("P:")
            }
        }

        ssid?.let { resultSsid ->
            when (activity.protocol) {
                ModelWifi.ProtocolType.OLD -> {
                    // Matching is exact and case-sensitive: only "WEP" and "WPA" get a named
                    // security, and any other T: value or a missing T: field takes the else
                    // branch.
                    when (security) {
                        "WEP" -> IHService.getInstance().setConfig(resultSsid, "wep", password)
                        "WPA" -> IHService.getInstance()
                            .setConfig(resultSsid, "wpa-personal", password)

                        else -> IHService.getInstance()
                            .setConfig(resultSsid, WiFiSecurity.OPEN.number.toString(), password)
                    }
                }

                ModelWifi.ProtocolType.NEW -> {
                    // Only a missing T: field or "nopass" is sent as open; every other value,
                    // "WEP" included, is sent as WPA2_PSK. The password is passed in both cases
                    // and may be null.
                    if (security == null || security == "nopass") {
                        AWService.getInstance()
                            .setConfig(resultSsid, WiFiSecurity.OPEN.number.toString(), password)
                    } else {
                        AWService.getInstance()
                            .setConfig(
                                resultSsid,
                                WiFiSecurity.WPA2_PSK.number.toString(),
                                password
                            )
                    }
                }

                else -> {}
            }
            // Navigates once setConfig returns, and also for a protocol outside OLD and NEW, where
            // nothing was sent.
            findNavController().navigate(
                R.id.action_configWifiScanQrFragment_to_configWifiSuccessFragment,
                bundleOf("ssid" to resultSsid)
            )
        } ?: run {
            // After delivering a result the scanner pauses its preview, and the dialog cannot be
            // dismissed without OK, so scanning resumes only through that button.
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setMessage(getString(R.string.invalid_qr))
                .setNeutralButton(R.string.ok) { _, _ ->
                    scannerView.resumeCameraPreview(this)
                }
                .setCancelable(false)
                .show()
        }
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The handler is set before the camera starts so that every decoded code reaches
            // handleResult.
            scannerView.setResultHandler(this)
            scannerView.startCamera()
        } else {
            requestPermission.launch(Manifest.permission.CAMERA)
        }
    }
}
