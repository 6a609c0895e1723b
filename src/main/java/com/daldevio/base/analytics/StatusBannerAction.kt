/*
 * Status banner actions, each with the lowercase text that a banner click sends as its "action"
 * property.
 */
package com.daldevio.base.analytics

enum class StatusBannerAction(val serializedName: String) {
    LOW_FRAGRANCE(serializedName = "low fragrance"),
    DEVICE_OFFLINE(serializedName = "device offline"),
    ALWAYS_ON(serializedName = "always on"),
    TIMER(serializedName = "timer"),
    AWAY_MODE(serializedName = "away mode"),
    SCHEDULE(serializedName = "schedule"),
    NEXT_SCHEDULE(serializedName = "next schedule"),
}
