/*
 * Screen-view event for the terms and conditions screen, with no properties.
 */
package com.daldevio.base.analytics

class TermsAndConditionsScreenEvent : DefaultScreenViewedEvent(screenName = "Terms And Conditions Screen")
