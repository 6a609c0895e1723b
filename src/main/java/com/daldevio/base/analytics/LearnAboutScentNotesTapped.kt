/*
 * Logs a tap on the scent-notes link with the fragrance name and brand, keeping only the source's
 * screen name and none of its other parameters.
 */
package com.daldevio.base.analytics


class LearnAboutScentNotesTapped(
    source: ScreenEvent,
    buttonText: String = "",
    fragranceName: String,
    fragranceBrand: String
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf(
        "fragrance_name" to fragranceName,
        "fragrance_brand" to fragranceBrand
    )
)
