/*
 * Runtime variants whose runtime string is sent as the variant analytics property value.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class FragranceRuntimeVariant(val runtime: String) {
    GENERAL("general"),
    SCENT_SPECIFIC("scent-specific runtime")
}
