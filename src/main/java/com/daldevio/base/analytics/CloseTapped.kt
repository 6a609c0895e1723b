/*
 * Close button-tap event that names the dismissed component by its string value.
 */
package com.daldevio.base.analytics

class CloseTapped(
    source: DefaultScreenViewedEvent,
    component: AnalyticsComponentType
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Close",
    customProperties = mapOf(
        "component" to component.value,
    )
)
