/*
 * Reports an unsubscribe tap; button text defaults to Unsubscribe, with no custom properties.
 */
package com.daldevio.base.analytics

class UnsubscribeTapped(source: DefaultScreenViewedEvent, buttonText: String = "Unsubscribe") :
    DefaultButtonTappedEvent(source = source, buttonText = buttonText)
