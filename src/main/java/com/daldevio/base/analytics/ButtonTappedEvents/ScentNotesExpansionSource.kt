package com.daldevio.base.analytics.ButtonTappedEvents

/**
 * Represents the trigger source of how the scent notes were expanded.
 */
enum class ScentNotesExpansionSource(val serializedName: String) {
    /** Scent notes expanded via tapping the expand button */
    EXPAND_BUTTON("expand button"),

    /** Scent notes expanded via tapping the fragrance background image */
    FRAGRANCE_BACKGROUND_IMAGE("fragrance background image"),

    /** Scent notes expanded via tapping the explore fragrance image */
    EXPLORE_FRAGRANCE_IMAGE("explore fragrance image")
}
