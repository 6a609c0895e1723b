/*
 * Fragrance Runtime screen view; FragranceScreenEvent adds the given runtime variant as its
 * "variant" property.
 */
package com.daldevio.base.analytics

class FragranceRuntimeScreenEvent(fragranceRuntime: FragranceRuntimeVariant) : FragranceScreenEvent(
    screenName = "Fragrance Runtime Screen",
    fragranceRuntime = fragranceRuntime,
)
