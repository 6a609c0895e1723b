/*
 * Info icon tap event; the caller's description goes into a description property.
 */
package com.daldevio.base.analytics

class InfoIconTapped(
    source: DefaultScreenViewedEvent,
    description: String
) : DefaultButtonTappedEvent(
    source = source, buttonText = "Info Icon", customProperties = mapOf("description" to description)
)
