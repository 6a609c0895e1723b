/*
 * Maps action type strings to enum constants.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

enum class ActionTypeEnum(val value: String) {
    DEEP_LINK("deeplink"),
    TOAST("toast"),
    WEB_VIEW("webview"),
    UNKNOWN("unknown");

    companion object {
        /**
         * The match is exact and case-sensitive, so any other string, such as "Toast", yields
         * UNKNOWN instead of throwing.
         */
        fun fromValue(value: String): ActionTypeEnum {
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
