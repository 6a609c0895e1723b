/*
 * Base for fragrance screen views that turns the given runtime variant's string into a "variant"
 * custom property next to the screen name.
 */
package com.daldevio.base.analytics

abstract class FragranceScreenEvent (
    screenName: String,
    fragranceRuntime: FragranceRuntimeVariant,
) : DefaultScreenViewedEvent(
    screenName = screenName,
    customProperties = mapOf("variant" to fragranceRuntime.runtime),
)
