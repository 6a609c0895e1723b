/*
 * Names how a location was set, with space-separated strings used as analytics values.
 */
package com.daldevio.base.analytics

enum class LocationSetSetupType(val serializedName: String) {
    INITIAL_SETUP("initial setup"),
    UPDATE("update"),
    ADJUST_RANGE("adjust range")
}
