/*
 * Button tap on a given screen, labeled "More Options" unless other text is passed.
 */
package com.daldevio.base.analytics

class MoreOptionsTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "More Options"
) : DefaultButtonTappedEvent(source, buttonText)
