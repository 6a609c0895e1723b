/*
 * Button-tap event for the fragrance percentage button; it passes only the source screen.
 */
package com.daldevio.base.analytics

class FragrancePercentageButtonTapped(
    source: DefaultScreenViewedEvent
) : DefaultButtonTappedEvent(source = source)
