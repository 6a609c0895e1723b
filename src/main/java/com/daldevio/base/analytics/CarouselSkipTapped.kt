/*
 * Skip-tap event for any carousel page type. It records the page's serialized name and the
 * variant, with a null variant sent as empty.
 */
package com.daldevio.base.analytics

class CarouselSkipTapped<T: CarouselPage>(
    source: DefaultScreenViewedEvent,
    page: T,
    variant: String? = null,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to (variant ?: ""),
        "page" to page.serializedName,
    )
)
