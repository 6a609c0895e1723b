/*
 * Collects a message, an optional device address and named details, and build renders them as one
 * text block.
 */
package com.daldevio.bleapi.base.utility

import java.util.UUID

class LogMessage {
    var message: String = ""
    var deviceAddress: String = ""
    /**
     * Keeps insertion order, and repeated names are all kept, so each pair is printed.
     */
    private val details = mutableListOf<Pair<String, Any>>()

    fun detail(name: String, value: String) {
        details.add(Pair(name, value))
    }

    fun detail(name: String, value: Number) {
        details.add(Pair(name, value.toString()))
    }

    fun detail(name: String, value: Boolean) {
        details.add(Pair(name, value.toString()))
    }

    fun detail(name: String, value: UUID) {
        details.add(Pair(name, value.toString()))
    }

    /**
     * Example: deviceAddress "A1", message "ok", details rssi -60 and bonded true give "A1
     * ok\nrssi: -60\nbonded: true". An empty address adds no prefix, and no details means no
     * trailing newline.
     */
    fun build(): String {
        return buildString {
            deviceAddress.takeIf { it.isNotEmpty() }?.let {
                append("$it ")
            }

            append(message)
            if (details.isNotEmpty()) {
                // new line
                append('\n')
                // raw byte payloads are left out of the log text
                details.filter { it.second !is ByteArray }.forEachIndexed { index, (name, value) ->
                    if (index > 0) {
                        // new line
                        append('\n')
                    }
                    append("$name: $value")
                }
            }

        }
    }
}
