package com.pelvetor.intesishome.extensions

/**
 * The fields of a Wi-Fi QR code's text after "WIFI:": split at each semicolon that no backslash
 * escapes, each escape undone ("S:Home;P:a\;b\\;;" gives "S:Home", "P:a;b\").
 */
fun String.toWifiQrFields(): List<String> =
    Regex("""(?:\\.|[^\\;])+""").findAll(this).map { it.value.replace(Regex("""\\(.)"""), "$1") }.toList()
