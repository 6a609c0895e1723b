/*
 * Lists the app flows a screen event can be tagged with, each holding a display string in value.
 * The companion maps such a string back to its entry.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class AnalyticsAppFlow(val value: String) {
    ONBOARDING_V2025("Onboarding v2025"),
    ONBOARDING("Onboarding"),
    CHANGE_WIFI("Change WiFi"),
    /**
     * The stored string does not follow the constant name here, so lookups must use "Device
     * Reset".
     */
    DIFFUSER_RESET("Device Reset"),
    SETUP_UPDATE("Setup Update"),
    SCHEDULE_SETUP("Schedules"),
    SWAP_FRAGRANCE("Swap Fragrance"),
    DIFFUSER_SETTINGS("Diffuser Settings"),
    DIFFUSER_CONTROL("Diffuser Control"),
    DIFFUSER_LIST("Diffuser List"),
    DIFFUSER_LIST_V2("Diffuser List v2"),
    REFER_A_FRIEND("Refer a Friend"),
    DISCOVER("Discover"),
    AUTO_RECONNECT("Autoreconnect"),
    AWAY_MODE("Away Mode"),
    AWAY_MODE_V2("Away Mode v2"),
    AUTO_PAIR("Auto-pair"),
    ROOM_PROFILES_EXPERIMENT("Room Profiles Experiment"),
    QUICK_CONTROLLER("Quick Controller"),
    AUTH_FLOW_V1("Auth Flow v1"),
    AUTH_FLOW_V2("Auth Flow v2"),
    ONE_TIME_DIFFUSION("One-time diffusion"),
    EASY_REPLENISH_V1("Easy Replenish v1"),
    NATIVE_SUBSCRIPTIONS_V1("Native Subscriptions v1");

    companion object {
        /**
         * Linear, case-sensitive search over entries; "Away Mode v2" yields AWAY_MODE_V2, while
         * "away mode v2" or any unknown string yields null.
         */
        fun findByValue(value: String): AnalyticsAppFlow? {
            return AnalyticsAppFlow.entries.find { it.value == value }
        }
    }
}
