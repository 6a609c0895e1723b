/*
 * A recorded analytics entry whose toString shows the key and attributes but omits the timestamp.
 */
package com.daldevio.base.analytics

data class AnalyticsLog(
    val timestamp: Long,
    val key: String,
    val attributes: String
) {
    override fun toString(): String {
        return "$key -> $attributes"
    }
}
