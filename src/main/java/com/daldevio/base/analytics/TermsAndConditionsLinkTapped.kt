/*
 * Reports taps on the terms and conditions link, using fixed button text.
 */
package com.daldevio.base.analytics

public class TermsAndConditionsLinkTapped(
    source: DefaultScreenViewedEvent,
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Terms and Conditions Link"
)
