package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * Same shape as other help taps. A null variant becomes an empty string here.
 */
class INeedHelpTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    SingleEntryMapUtils.fromPair("variant" to (variant ?: ""))
)
