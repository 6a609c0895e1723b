/*
 * Logs a skip tap in the learn-more carousel, recording the variant (empty if null) and the page's
 * serialized name.
 */
package com.daldevio.base.analytics


class LearnMoreCarouselSkipTapped(
    source: DefaultScreenViewedEvent,
    page: LearnMoreCarouselPageName,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source, buttonText, mapOf(
        "variant" to (variant ?: ""),
        "page" to page.serializedName
    )
)
