/*
 * Order statuses parsed from uppercase raw strings.
 */
package com.daldevio.datasources.entity.subscriptions

enum class OrderStatus(val rawValue: String) {
    PENDING("PENDING"),
    QUEUED("QUEUED"),
    CANCELLED("CANCELLED"),
    ERROR("ERROR");

    companion object {
        fun fromRawValue(rawValue: String): OrderStatus {
            // Unknown or differently cased input falls back to ERROR instead of null, so "pending"
            // becomes ERROR.
            return entries.firstOrNull { it.rawValue == rawValue } ?: ERROR
        }
    }
}
