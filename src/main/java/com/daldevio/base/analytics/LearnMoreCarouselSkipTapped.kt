package com.daldevio.base.analytics

import unnamed.MapUtils

class LearnMoreCarouselSkipTapped(
    source: DefaultScreenViewedEvent,
    page: LearnMoreCarouselPageName,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source, buttonText, MapUtils.fromPairs(
        "variant" to (variant ?: ""),
        "page" to page.serializedName
    )
)
