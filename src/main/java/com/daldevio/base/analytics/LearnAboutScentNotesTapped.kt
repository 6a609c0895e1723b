package com.daldevio.base.analytics

import unnamed.MapUtils

/**
 * The source is reduced to its screen name. Because buttonText precedes required parameters,
 * callers must name the later arguments.
 */
class LearnAboutScentNotesTapped(
    source: ScreenEvent,
    buttonText: String = "",
    fragranceName: String,
    fragranceBrand: String
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    parameters = MapUtils.fromPairs(
        "fragrance_name" to fragranceName,
        "fragrance_brand" to fragranceBrand
    )
)
