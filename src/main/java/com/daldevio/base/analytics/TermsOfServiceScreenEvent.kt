package com.daldevio.base.analytics

/**
 * Screen-view event for the terms of service screen, with no properties.
 */
class TermsOfServiceScreenEvent : DefaultScreenViewedEvent(screenName = "Terms Of Service Screen")
