/*
 * Button-tap event for shopping diffusers, passing source and button text straight to the parent.
 */
package com.daldevio.base.analytics

class ShopDiffusersTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(source, buttonText)
