/*
 * Supplies a fixed name to FragranceScreenEvent, which turns the runtime variant into the variant
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

class FragranceRuntimeScreenEvent(
    fragranceRuntime: FragranceRuntimeVariant
) : FragranceScreenEvent(
    screenName = "Fragrance Runtime Screen",
    fragranceRuntime = fragranceRuntime
)
