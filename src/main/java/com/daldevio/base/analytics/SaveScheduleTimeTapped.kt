/*
 * Button-tap event for saving a schedule time, with no custom properties.
 */
package com.daldevio.base.analytics

internal class SaveScheduleTimeTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText
)
