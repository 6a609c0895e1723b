/*
 * Base class for fragrance screen views. SCENT_SPECIFIC sends variant "scent-specific runtime",
 * and no flow is passed.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Subclasses supply only a name and a variant. The variant's runtime string is the only custom
 * property.
 */
abstract class FragranceScreenEvent(
    screenName: String,
    fragranceRuntime: FragranceRuntimeVariant
) : DefaultScreenViewedEvent(
    screenName = screenName,
    customProperties = mapOf("variant" to fragranceRuntime.runtime)
)
