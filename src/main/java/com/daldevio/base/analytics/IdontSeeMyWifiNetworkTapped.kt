package com.daldevio.base.analytics

import unnamed.SingleEntryMapUtils

/**
 * A null variant is replaced by an empty string before the pair is built.
 */
class IdontSeeMyWifiNetworkTapped(
    source: DefaultScreenViewedEvent,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source, buttonText, SingleEntryMapUtils.fromPair("variant" to (variant ?: ""))
)
