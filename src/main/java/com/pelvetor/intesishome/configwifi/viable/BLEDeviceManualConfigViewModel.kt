/*
 * Holds the fields of a manual Wi-Fi setup form and turns them into a device Config. checkFields
 * reads the current LiveData values and the security and DHCP settings into two private flags.
 * buildConfig reads only those flags, so checkFields must run after the last edit, or buildConfig
 * acts on stale results. Each buildConfig call posts one BuildConfigResponse: either a
 * missing-field or bad-address outcome with no config, or OK with the filled Config.
 */
package com.pelvetor.intesishome.configwifi.viable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelvetor.intesishome.api.wifiConfig.ble.Config
import com.pelvetor.intesishome.extensions.toIpAddressOrNull
import com.pelvetor.intesishome.model.WiFiSecurity

class BLEDeviceManualConfigViewModel : ViewModel() {
    val ssid = MutableLiveData<String>()
    var security: WiFiSecurity = WiFiSecurity.OPEN
    val password = MutableLiveData<String>()
    var isDHCP: Boolean = true
    val iPAddress = MutableLiveData<String>()
    val dNS1 = MutableLiveData<String>()
    val dNS2 = MutableLiveData<String>()
    val subnetMask = MutableLiveData<String>()
    val gateway = MutableLiveData<String>()

    /**
     * Both flags start false, so calling buildConfig before any checkFields call reports
     * MANDATORY_FIELDS_PENDING.
     */
    private var mandatoryFieldsCompleted: Boolean = false
    private var validIPAddresses: Boolean = false

    private val _buildConfigResponse = MutableLiveData<BuildConfigResponse>()
    val buildConfigResponse: LiveData<BuildConfigResponse> = _buildConfigResponse

    fun checkFields() {
        // A field is required only when its setting needs it. The SSID is always required, the
        // password unless security is OPEN, and the five address fields only when DHCP is off;
        // null and "" both count as missing.
        mandatoryFieldsCompleted = !ssid.value.isNullOrEmpty()
        if (security != WiFiSecurity.OPEN)
            mandatoryFieldsCompleted = mandatoryFieldsCompleted && !password.value.isNullOrEmpty()
        if (!isDHCP) {
            mandatoryFieldsCompleted =
                mandatoryFieldsCompleted && !iPAddress.value.isNullOrEmpty() && !dNS1.value.isNullOrEmpty() &&
                        !dNS2.value.isNullOrEmpty() && !subnetMask.value.isNullOrEmpty() && !gateway.value.isNullOrEmpty()

            // This is kept apart from completeness so buildConfig can report the two failures
            // differently. A null field makes its ?. chain null, so it fails this check too.
            validIPAddresses =
                iPAddress.value?.toIpAddressOrNull() != null && dNS1.value?.toIpAddressOrNull() != null &&
                        dNS2.value?.toIpAddressOrNull() != null && subnetMask.value?.toIpAddressOrNull() != null &&
                        gateway.value?.toIpAddressOrNull() != null
        } else {
            // With DHCP the address fields are ignored, so a leftover unparsable entry does not
            // block building.
            validIPAddresses = true
        }
    }

    fun buildConfig() {
        // Completeness is checked before address validity, so a form with both problems reports
        // MANDATORY_FIELDS_PENDING.
        if (!mandatoryFieldsCompleted) {
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.MANDATORY_FIELDS_PENDING)
            return
        }

        if (!validIPAddresses) {
            _buildConfigResponse.value = BuildConfigResponse(BuildResponse.INVALID_IP)
            return
        }

        val config = Config()
        config.ssid = ssid.value
        config.security = security.number
        if (security == WiFiSecurity.WEP)
            config.pass = password.value
        config.dhcp = isDHCP
        if (!isDHCP) {
            // Addresses are parsed again with toIpAddressOrNull rather than copied as text.
            // checkFields has already confirmed that all five parse.
            config.ip = iPAddress.value?.toIpAddressOrNull()
            config.dns1 = dNS1.value?.toIpAddressOrNull()
            config.dns2 = dNS2.value?.toIpAddressOrNull()
            config.netmask = subnetMask.value?.toIpAddressOrNull()
            config.dfltgw = gateway.value?.toIpAddressOrNull()
        }

        _buildConfigResponse.value = BuildConfigResponse(BuildResponse.OK, config)
    }

    data class BuildConfigResponse(
        val buildResponse: BuildResponse,
        val config: Config? = null
    )

    enum class BuildResponse {
        OK,
        MANDATORY_FIELDS_PENDING,
        INVALID_IP
    }
}
