/*
 * Screen-viewed event for the settings screen, identified only by its fixed name.
 */
package com.daldevio.base.analytics

class SettingsScreenEvent : DefaultScreenViewedEvent("Settings Screen")
