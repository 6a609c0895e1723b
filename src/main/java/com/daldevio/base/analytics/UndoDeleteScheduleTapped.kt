/*
 * Reports undoing a schedule deletion, passing on a new DefaultScreenViewedEvent built from the
 * source's screenName only.
 */
package com.daldevio.base.analytics

internal class UndoDeleteScheduleTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(
        screenName = source.screenName
    ),
    buttonText = buttonText
)
