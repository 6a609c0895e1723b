/*
 * Screen-view event for the settings more screen, passing only its screen name upward.
 */
package com.daldevio.base.analytics

class DiffuserSettingsMoreScreenEvent : DefaultScreenViewedEvent("Diffuser Settings - More Screen")
