/*
 * Where a permission was asked for; SETTING is sent as the plural "settings".
 */
package com.daldevio.base.analytics

enum class PermissionPlace(val serializedName: String) {
    DEVICE_SETUP("device setup"),
    SETTING("settings"),
    AWAY_MODE("away mode")
}
