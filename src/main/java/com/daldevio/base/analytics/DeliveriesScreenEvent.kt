/*
 * Screen view event for the deliveries screen, created with no flow set.
 */
package com.daldevio.base.analytics

class DeliveriesScreenEvent : DefaultScreenViewedEvent("Deliveries Screen")
