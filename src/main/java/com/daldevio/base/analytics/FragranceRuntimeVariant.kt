/*
 * Runtime variants, each paired with the string that FragranceScreenEvent sends as "variant".
 */
package com.daldevio.base.analytics

enum class FragranceRuntimeVariant (val runtime: String) {
    GENERAL("general"),
    SCENT_SPECIFIC("scent-specific runtime")
}
