/*
 * Maps diffusion modes to their string values; fromValue falls back to STANDARD for null or
 * unknown strings.
 */
package com.daldevio.datasources.utility

enum class DiffuserDiffusionMode(val value: String) {
    STANDARD("standard"),
    OSCILLATION_MULTI_BAY("oscillation-multi-bay");

    companion object {
        fun fromValue(value: String?): DiffuserDiffusionMode {
            return entries.find { it.value == value } ?: STANDARD
        }

        fun getAllModes(): List<DiffuserDiffusionMode> = entries
    }
}
