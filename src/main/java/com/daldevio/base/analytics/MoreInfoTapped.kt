/*
 * Button tap on a given screen, labeled "More Info" unless other text is passed.
 */
package com.daldevio.base.analytics

class MoreInfoTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "More Info"
) : DefaultButtonTappedEvent(source, buttonText)
