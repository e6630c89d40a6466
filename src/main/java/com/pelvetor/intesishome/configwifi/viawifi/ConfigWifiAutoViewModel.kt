/*
 * Runs one scan per call against the device service it is given. It exposes the list on success,
 * or an error flag with the generic error string when no list comes back.
 */
package com.pelvetor.intesishome.configwifi.viawifi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelvetor.intesishome.R
import com.pelvetor.intesishome.api.wifiConfig.wifi.IHAWServiceCompatible
import com.pelvetor.intesishome.model.ModelWifi

class ConfigWifiAutoViewModel : ViewModel() {

    private val _showError = MutableLiveData(Pair(false, null as Int?))
    private val _scannedNetworks = MutableLiveData<List<ModelWifi>>()

    val showError: LiveData<Pair<Boolean, Int?>> = _showError
    val scannedNetworks: LiveData<List<ModelWifi>> = _scannedNetworks

    fun scanNetworksFromWifiDevice(service: IHAWServiceCompatible) {
        service.getNetworks { wifiNetworks, errorCode ->
            wifiNetworks?.let {
                // postValue can be called from the service callback on any thread; toList gives
                // observers a separate read-only list.
                _scannedNetworks.postValue(it.toList())
            } ?: run {
                _showError.postValue(Pair(true, R.string.generic_error))
            }
        }
    }

}
