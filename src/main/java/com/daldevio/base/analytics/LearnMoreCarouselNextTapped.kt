package com.daldevio.base.analytics

import unnamed.MapUtils

/**
 * The page is recorded by serializedName, not the enum constant name, so renaming constants keeps
 * the data stable.
 */
class LearnMoreCarouselNextTapped(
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
