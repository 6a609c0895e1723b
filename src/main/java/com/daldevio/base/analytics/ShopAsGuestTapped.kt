/*
 * Shop-as-guest tap that accepts any ScreenEvent and rebuilds a DefaultScreenViewedEvent from its
 * name.
 */
package com.daldevio.base.analytics

class ShopAsGuestTapped(
    source: ScreenEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(DefaultScreenViewedEvent(source.screenName), buttonText)
