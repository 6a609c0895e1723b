/*
 * Maps header type strings to enum constants, falling back to UNKNOWN.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

enum class HeaderTypeEnum(val value: String) {
    IMAGE("image"),
    VIDEO("video"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Unmatched or differently cased strings return UNKNOWN.
         */
        fun fromValue(value: String): HeaderTypeEnum {
            return HeaderTypeEnum.entries.find { it.value == value } ?: UNKNOWN
        }
    }
}
