package com.pelvetor.intesishome.configwifi.viable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.api.wifiConfig.ble.WiFiNetwork

class BLEDeviceWiFiNetworkViewModel : ViewModel() {

    /**
     * WiFi network.
     */
    private lateinit var wiFiNetwork: WiFiNetwork

    /**
     * Must run before buildConfig; until then wiFiNetwork is unset and reading it throws
     * UninitializedPropertyAccessException.
     */
    fun init(wiFiNetwork: WiFiNetwork) {
        this.wiFiNetwork = wiFiNetwork
    }

    /**
     * Result of building a config, with the config when it could be built.
     */
    data class BuildConfigResponse(
        val buildResponse: BuildResponse,
        val config: Config? = null
    )

    /**
     * Kind of response related to [BuildConfigResponse].
     */
    enum class BuildResponse {
        // Mandatory fields set as proper format.
        OK,
        // A mandatory field, such as the password, is missing.
        MANDATORY_FIELDS_PENDING
    }

    val password: MutableLiveData<String?> = MutableLiveData()


    private val _buildConfigResponse: MutableLiveData<BuildConfigResponse> = MutableLiveData()
    val buildConfigResponse: LiveData<BuildConfigResponse> get() = _buildConfigResponse

    /**
     * Builds a BLE config object.
     */
    fun buildConfig() {
        val config = Config(
            ssid = wiFiNetwork.ssid,
            security = wiFiNetwork.security,
            dhcp = true
        )

        if (wiFiNetwork.hasSecurity()) {
            config.pass = password.value
            // An empty string counts as missing just like null, so a secured network never yields
            // OK without a password.
            if (config.pass.isNullOrEmpty()) {
                _buildConfigResponse.value = BuildConfigResponse(BuildResponse.MANDATORY_FIELDS_PENDING)
            } else {
                _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)
            }
        } else {
            // Open networks are always OK, and the password LiveData is not read; this method
            // leaves pass unset.
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)
        }
    }
}
