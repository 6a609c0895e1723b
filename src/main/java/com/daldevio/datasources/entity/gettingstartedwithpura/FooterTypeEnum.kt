/*
 * Maps footer type strings to enum constants, falling back to UNKNOWN.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

enum class FooterTypeEnum(val value: String) {
    FEEDBACK("feedback"),
    NAVIGATION("navigation"),
    UNKNOWN("unknown");

    companion object {
        /**
         * The match is exact and case-sensitive, so "Feedback" yields UNKNOWN.
         */
        fun fromValue(value: String): FooterTypeEnum {
            return FooterTypeEnum.entries.find { it.value == value } ?: UNKNOWN
        }
    }
}
