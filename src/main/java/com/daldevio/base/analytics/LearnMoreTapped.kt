package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * The variant is always supplied as non-null text, with empty standing in for null.
 */
class LearnMoreTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    SingleEntryMapUtils.fromPair("variant" to (variant ?: ""))
)
