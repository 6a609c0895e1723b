/*
 * Records a view of the deliveries screen, passing only the screen name to the base event.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DeliveriesScreenEvent : DefaultScreenViewedEvent("Deliveries Screen")
