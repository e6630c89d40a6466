package com.pelvetor.intesishome.api.wifiConfig.ble

/**
 * What a screen wants to hear from [BLEManager]. Every callback is optional and may be called off
 * the main thread. Both forms work: `setParseResponse { }` and `parseResponse = { }`.
 */
class BLEEventListener {
    /** One complete reply line (JSON, CRLF stripped) that carries `data`. */
    var parseResponse: ((String) -> Unit)? = null
    var peripheralDisconnected: (() -> Unit)? = null
    var securityException: (() -> Unit)? = null
    var peripheralNotFound: (() -> Unit)? = null
    var pairingCancelled: (() -> Unit)? = null

    @JvmName("onParseResponse")
    fun setParseResponse(f: (String) -> Unit) { parseResponse = f }

    @JvmName("onPeripheralDisconnected")
    fun setPeripheralDisconnected(f: () -> Unit) { peripheralDisconnected = f }

    @JvmName("onSecurityException")
    fun setSecurityException(f: () -> Unit) { securityException = f }

    @JvmName("onPeripheralNotFound")
    fun setPeripheralNotFound(f: () -> Unit) { peripheralNotFound = f }

    @JvmName("onPairingCancelled")
    fun setPairingCancelled(f: () -> Unit) { pairingCancelled = f }
}
