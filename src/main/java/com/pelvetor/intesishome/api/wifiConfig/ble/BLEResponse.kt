package com.pelvetor.intesishome.api.wifiConfig.ble

/** A reply line of the unit: `{"data":{...}}`, with the member its command fills in. */
data class BLEResponse(val data: Data?) {
    data class Data(
        val info: Info?,
        val blinktime: Int?,
        val config: Config?,
        val getaplist: List<WiFiNetwork>?,
        val rebootrequired: Boolean?
    )

    data class Info(val lasterror: Int) {
        val lastError: ISHError get() = ISHError.get(lasterror)
    }
}
