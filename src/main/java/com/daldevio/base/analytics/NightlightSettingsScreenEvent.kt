/*
 * Screen view event for the nightlight settings screen, named by a fixed string.
 */
package com.daldevio.base.analytics

class NightlightSettingsScreenEvent : DefaultScreenViewedEvent("Nightlight Settings Screen")
