/*
 * Holds the Wi-Fi modes screen's loader flag and the result of its last identify request, both
 * exposed read-only as LiveData. identifyDevice picks IHService for OLD and AWService otherwise,
 * calls setIdentify and posts SUCCESS at once without waiting for any reply. The fragment then
 * calls resetIdentifyState after showing the message.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.AWService
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHService
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiModesViewModel: ViewModel() {

    private val _showLoader = MutableLiveData(false)
    private val _identifyState = MutableLiveData<IdentifyViewState>()

    val showLoader: LiveData<Boolean> = _showLoader
    val identifyState: LiveData<IdentifyViewState> = _identifyState
    fun identifyDevice(wifiSSID: String?, protocol: ModelWifi.ProtocolType?) {
        // A null or empty name posts ERROR with generic_error and sends nothing to the device.
        if (!wifiSSID.isNullOrEmpty()) {
            val compatibleService: IHAWServiceCompatible =
                if (protocol == ModelWifi.ProtocolType.OLD) IHService.getInstance() else AWService.getInstance()
            compatibleService.setIdentify()
            _identifyState.value = IdentifyViewState(IdentifyState.SUCCESS, R.string.device_start_blinking)
        } else {
            _identifyState.value = IdentifyViewState(IdentifyState.ERROR, R.string.generic_error)
        }
    }

    fun resetIdentifyState(){
        // NONE carries no message, and the fragment's observer ignores it.
        _identifyState.value = IdentifyViewState(IdentifyState.NONE)
    }

    enum class IdentifyState() {
        NONE,
        ERROR,
        SUCCESS
    }

    /**
     * message is a string resource id, and it is null only for the NONE state posted here.
     */
    class IdentifyViewState(val state: IdentifyState, val message: Int? = null)
}
