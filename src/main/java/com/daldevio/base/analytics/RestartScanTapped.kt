/*
 * Restart-scan tap event that rebuilds a plain screen-view source from the given screen's name
 * only.
 */
package com.daldevio.base.analytics

class RestartScanTapped(
    source: ScreenEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText
)
