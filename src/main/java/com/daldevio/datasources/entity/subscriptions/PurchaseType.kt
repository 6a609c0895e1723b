/*
 * Names the two purchase kinds, each with its raw string code.
 */
package com.daldevio.datasources.entity.subscriptions

enum class PurchaseType(val rawValue: String) {
    SUBSCRIPTION("SUBSCRIPTION"),
    ONE_TIME("ONETIME");

    companion object {
        /**
         * Matches rawValue exactly, so an unknown string gives null.
         */
        fun fromRawValue(value: String): PurchaseType? {
            return entries.firstOrNull { it.rawValue == value }
        }
    }
}
