package com.pelvetor.intesishome.extensions

import com.google.gson.Gson
import com.pelvetor.intesishome.api.wifiConfig.ble.BLEResponse

/** Two lower-case hex digits, e.g. 0x0F gives "0f". */
fun Byte.toHex(): String = "%02x".format(this)

/** The bytes as hex digits with no separator, e.g. [07, 01] gives "0701". */
fun ByteArray.toHexArray(): String = joinToString("") { it.toHex() }

/** The unit's reply line parsed from its first '{'; null when it is not such JSON. */
fun String.toBLEResponseOrNull(): BLEResponse? = try {
    Gson().fromJson(substring(indexOf('{')), BLEResponse::class.java)
} catch (e: Exception) {
    null
}
