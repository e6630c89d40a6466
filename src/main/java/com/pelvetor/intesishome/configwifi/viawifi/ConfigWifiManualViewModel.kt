/*
 * Holds the form state for manually configuring a device's Wi-Fi and sends it through one of two
 * device services. The UI writes the LiveData fields and plain vars, calls checkFields to
 * recompute two private flags, then calls setConfig, which posts MANDATORY_FIELDS_PENDING,
 * INVALID_IP or OK to setConfigResponse. setConfig reads only the flags from the last checkFields
 * call, so fields edited afterwards go unchecked until checkFields runs again. consumed clears the
 * response so an observer does not handle the same result twice.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.extensions.toIpAddressOrNull
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiManualViewModel: ViewModel() {

    enum class Security(val value: Int) {
        OPEN(0),
        WEP(1),
        WPA(2);
    }

    enum class WEPAuthMode(val wepAuth: String) {
        OPEN("open"),
        SHARED("shared");
    }

    //Fixed data:
    val ssid = MutableLiveData<String>()
    var security = MutableLiveData<Security>(Security.OPEN)
    var wEPAuth = WEPAuthMode.OPEN
    /**
     * Sent to the old protocol as text, so the default becomes "1".
     */
    var wEPIndex = 1
    val password = MutableLiveData<String>()
    /**
     * When true, the IP fields are neither required nor validated, and both protocols use their
     * DHCP call.
     */
    var isDHCP = true
    val iPAddress = MutableLiveData<String>()
    val subnetMask = MutableLiveData<String>()
    val gateway = MutableLiveData<String>()

    //State vars:
    private var mandatoryFieldsCompleted = false
    private var validIPAddresses = false

    enum class SetConfigResponse {
        OK,
        MANDATORY_FIELDS_PENDING,
        INVALID_IP
    }

    private val _setConfigResponse = MutableLiveData<SetConfigResponse>()
    val setConfigResponse: LiveData<SetConfigResponse> = _setConfigResponse

    fun consumed() { _setConfigResponse.value = null }

    // WEP keys only accept specific lengths; other secured networks need at least 8 characters
    private fun isPasswordValid(length: Int) : Boolean? {
        return when {
            (security.value == Security.OPEN) -> true
            (security.value == Security.WEP) ->
                (length == 5 || length == 10 || length == 13 || length == 23)
            else -> (length >= 8)
        }
    }

    /**
     * OPEN always goes through setConfig with type "none" and a null password, whatever isDHCP
     * says, so static IP fields are never sent for open networks. A null security sends nothing.
     */
    private fun connectOldProtocol() {
        val service = IHService.getInstance()
        when (security.value) {
            Security.OPEN -> {
                service.setConfig(ssid.value, "none", null)
            }
            Security.WEP -> {
                if (isDHCP) {
                    service.setWEPConfig(ssid.value, "wep", password.value,
                        wEPAuth.wepAuth, wEPIndex.toString())
                } else {
                    service.setStaticIPWEPConfig(
                        ssid.value, "wep", password.value,
                        wEPAuth.wepAuth, wEPIndex.toString(), iPAddress.value,
                        subnetMask.value, gateway.value
                    )
                }
            }
            Security.WPA -> {
                if (isDHCP) {
                    service.setConfig(ssid.value, "wpa-personal", password.value)
                } else {
                    service.setStaticIPConfig(
                        ssid.value,
                        "wpa-personal", password.value, iPAddress.value,
                        subnetMask.value, gateway.value
                    )
                }
            }
            else -> {}
        }
    }

    private fun connectNewProtocol() {
        val service = AWService.getInstance()
        // The new protocol only distinguishes open ("0") from secured ("3") networks
        val security = if (security.value == Security.OPEN) {
            "0"
        } else {
            "3"
        }
        if (isDHCP) {
            service.setConfig(ssid.value, security, password.value)
        } else {
            service.setManualConfig(
                ssid.value, security, password.value, iPAddress.value,
                subnetMask.value, gateway.value
            )
        }
    }

    fun checkFields() {
        // For example, WPA with ssid "home" and password "" ends with the flag false.
        mandatoryFieldsCompleted = !(ssid.value == null || ssid.value!!.isEmpty())
        if (security.value != Security.OPEN) {
            mandatoryFieldsCompleted = mandatoryFieldsCompleted && !password.value.isNullOrEmpty()
        }
        if (!isDHCP) {
            mandatoryFieldsCompleted = mandatoryFieldsCompleted &&
                    !iPAddress.value.isNullOrEmpty() &&
                    !subnetMask.value.isNullOrEmpty() &&
                    !gateway.value.isNullOrEmpty()
            // Each of the three fields must parse through toIpAddressOrNull; a null field makes
            // the result false.
            validIPAddresses = (iPAddress.value?.toIpAddressOrNull() != null
                    && subnetMask.value?.toIpAddressOrNull() != null
                    && gateway.value?.toIpAddressOrNull() != null)
        } else {
            // Reset on DHCP so a failed static-IP check from an earlier call cannot block sending.
            validIPAddresses = true
        }
    }

    fun setConfig(protocol: ModelWifi.ProtocolType) {
        // Missing fields are reported before bad addresses, so an incomplete form shows
        // MANDATORY_FIELDS_PENDING even if its IPs are also invalid.
        if (!mandatoryFieldsCompleted) {
            _setConfigResponse.value = SetConfigResponse.MANDATORY_FIELDS_PENDING
            return
        }
        if (!validIPAddresses) {
            _setConfigResponse.value = SetConfigResponse.INVALID_IP
            return
        }
        when (protocol) {
            ModelWifi.ProtocolType.OLD -> {
                connectOldProtocol()
                // OK is posted once the service call returns; no result from the service is
                // checked here.
                _setConfigResponse.value = SetConfigResponse.OK
            }
            ModelWifi.ProtocolType.NEW -> {
                connectNewProtocol()
                _setConfigResponse.value = SetConfigResponse.OK
            }
            else -> {}
        }
    }
}
