/*
 * Button-tap event whose button text is always the fixed FAQ label.
 */
package com.daldevio.base.analytics

class FAQTapped(
    source: DefaultScreenViewedEvent,
) : DefaultButtonTappedEvent(
    source = source, buttonText = "FAQ"
)
