package com.daldevio.base.analytics.ButtonTappedEvents

/**
 * Represents the source of how a bay change was initiated.
 */
enum class BayChangeSource(val serializedName: String) {
    /** Bay change initiated via the top bar bay toggle */
    TOP_BAR_TOGGLE("toggle"),
    
    /** Bay change initiated via a swipe gesture on the screen */
    SCREEN_SWIPE("swipe")
}
