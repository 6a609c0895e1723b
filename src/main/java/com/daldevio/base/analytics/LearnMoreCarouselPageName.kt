package com.daldevio.base.analytics

/**
 * serializedName is the recorded value. Changing these strings splits historical data, but
 * renaming the constants does not.
 */
enum class LearnMoreCarouselPageName(val serializedName: String) {
    FRAGRANCE_TIMER("fragrance timer"),
    AWAY_MODE("away mode"),
    SCHEDULES("schedules"),
    SMART_ASSISTANT("smart assistant")
}
