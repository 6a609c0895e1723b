/*
 * Screen-view event for the diffuser info screen with only a fixed name.
 */
package com.daldevio.base.analytics

class DiffuserInfoScreenEvent : DefaultScreenViewedEvent(
    screenName = "Diffuser Info Screen"
)
