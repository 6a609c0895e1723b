/*
 * Analytics component identified by a string value. The private constructor means instances come
 * only from the predefined constants, custom() or fromValue().
 */
package com.daldevio.base.analytics

class AnalyticsComponent private constructor(
    override val value: String,
) : AnalyticsComponentType {
    companion object {
        fun custom(value: String) = AnalyticsComponent(value)

        val ENABLE_NOTIFICATIONS_BANNER = AnalyticsComponent("EnableNotificationsBanner")

        val UNKNOWN_FRAGRANCE_PROMPT = AnalyticsComponent("UnknownFragrancePrompt")

        /**
         * Hands back the shared constant for a known string, so that known values map to one
         * instance. Any other string, including an empty one, becomes a new custom component.
         */
        fun fromValue(value: String): AnalyticsComponent {
            return when (value) {
                ENABLE_NOTIFICATIONS_BANNER.value -> ENABLE_NOTIFICATIONS_BANNER
                UNKNOWN_FRAGRANCE_PROMPT.value -> UNKNOWN_FRAGRANCE_PROMPT
                else -> custom(value)
            }
        }
    }
}
