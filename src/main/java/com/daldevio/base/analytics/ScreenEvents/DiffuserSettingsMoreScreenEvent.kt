/*
 * Records a view of the "more" diffuser settings screen, passing only the screen name to the base
 * event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserSettingsMoreScreenEvent : DefaultScreenViewedEvent("Diffuser Settings - More Screen")
