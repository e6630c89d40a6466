package com.pelvetor.intesishome.extensions

/** A dotted IPv4 address ("192.168.1.10") as its four numbers, or null when it is not one. */
fun String.toIpAddressOrNull(): IntArray? {
    val parts = split(".")
    if (parts.size != 4) return null
    val numbers = parts.map { part -> if (part.all { it.isDigit() }) part.toIntOrNull() else null }
    if (numbers.any { it == null || it > 255 }) return null
    return numbers.map { it!! }.toIntArray()
}
