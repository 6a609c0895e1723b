/*
 * Reports a sign-in redirect tap with fixed button text and no custom properties.
 */
package com.daldevio.base.analytics

class SignInRedirectTapped(
    source: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Sign In Redirect"
)
