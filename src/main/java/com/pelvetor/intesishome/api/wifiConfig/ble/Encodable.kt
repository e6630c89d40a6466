/*
 * Default encode turns the implementer's Gson JSON into a JSONAPICMD= command line ending in CRLF,
 * as ISO-8859-1 bytes.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

import com.google.gson.Gson

import kotlin.text.Charsets

interface Encodable {
    fun encode(): ByteArray {
        return ("JSONAPICMD=" + Gson().toJson(this) + "\r\n").toByteArray(charset = Charsets.ISO_8859_1)
    }
}
