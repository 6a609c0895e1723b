/*
 * Continue-tap event for any carousel page type. It records the page's serialized name and the
 * variant, sending a null variant as an empty string.
 */
package com.daldevio.base.analytics

class CarouselContinueTapped<T: CarouselPage>(
    source: DefaultScreenViewedEvent,
    page: T,
    variant: String? = null,
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to (variant ?: ""),
        "page" to page.serializedName,
    )
)
