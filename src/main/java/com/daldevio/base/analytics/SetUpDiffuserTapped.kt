/*
 * Button-tap event for starting diffuser setup, passing source and button text straight to the
 * parent.
 */
package com.daldevio.base.analytics

class SetUpDiffuserTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(source, buttonText)
