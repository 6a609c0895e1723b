/*
 * Records a view of the diffuser info screen, passing only the screen name to the base event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserInfoScreenEvent : DefaultScreenViewedEvent("Diffuser Info Screen")
