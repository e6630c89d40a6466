/*
 * Maps regdomain codes 0 to 2 to regions. get throws NoSuchElementException for any other code.
 */
package com.pelvetor.intesishome.api.wifiConfig.ble

enum class Region(val number: Int) {
    USA(0), Europe(1), Japan(2);

    companion object {
        fun get(number: Int): Region {
            return Region.values().first { it.number == number }
        }
    }
}
