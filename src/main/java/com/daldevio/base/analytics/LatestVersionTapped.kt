package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * The variant defaults to null and is sent as an empty string instead.
 */
class LatestVersionTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source, buttonText, SingleEntryMapUtils.fromPair("variant" to (variant ?: ""))
)
