/*
 * Holds the password and selected network for the detail screen, validates that a secured network
 * has a password, and forwards the configuration to one of two services. Results are reported once
 * through setConfigResponse and cleared by the observer via consumed().
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiDetailViewModel: ViewModel() {

    val password = MutableLiveData<String>()
    /**
     * init must run before setConfig or isPasswordValid, otherwise reading this lateinit property
     * throws.
     */
    private lateinit var wiFiNetwork: ModelWifi

    private val _setConfigResponse = MutableLiveData<SetConfigResponse>()
    val setConfigResponse: LiveData<SetConfigResponse> = _setConfigResponse

    fun consumed() { _setConfigResponse.value = null }

    fun init(modelWifi: ModelWifi) {
        this.wiFiNetwork = modelWifi
    }

    /**
     * For example, with security 2 and an empty password the call posts MANDATORY_FIELDS_PENDING
     * and sends nothing. With security 0 the password is not checked and its value, possibly null,
     * is passed as is.
     */
    fun setConfig(protocol: ModelWifi.ProtocolType) {
        val compatibleService: IHAWServiceCompatible = if (protocol == ModelWifi.ProtocolType.OLD)
            IHService.getInstance()
        else
            AWService.getInstance()

        if (wiFiNetwork.security > 0) {
            if (password.value.isNullOrEmpty()) {
                _setConfigResponse.value = SetConfigResponse.MANDATORY_FIELDS_PENDING
                return
            }
        }

        // Security is sent as its decimal string, e.g. 2 becomes "2".
        compatibleService.setConfig(wiFiNetwork.ssid, "${wiFiNetwork.security}", password.value)
        // OK is posted as soon as the call returns; no result from the service is inspected here.
        _setConfigResponse.value = SetConfigResponse.OK
    }

    /**
     * OPEN accepts any length, WEP accepts only 5, 10, 13 or 23 characters, and every other value
     * needs at least 8.
     */
    private fun isPasswordValid(passwordLength: Int) : Boolean {
        return (wiFiNetwork.readableSecurity == "OPEN") ||
                if (wiFiNetwork.readableSecurity == "WEP")
                    (passwordLength == 5 || passwordLength == 10 || passwordLength == 13 || passwordLength == 23)
                else
                    passwordLength >= 8
    }


    enum class SetConfigResponse {
        OK, MANDATORY_FIELDS_PENDING
    }

}
