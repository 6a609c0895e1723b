/*
 * Defines the three fixed choices ENABLE, VIEW_SETTINGS and DISMISS for banner clicks.
 */
package com.daldevio.android.settings.notificationsbanner

enum class NotificationsBannerClickAction {
    ENABLE,
    VIEW_SETTINGS,
    DISMISS;
}
