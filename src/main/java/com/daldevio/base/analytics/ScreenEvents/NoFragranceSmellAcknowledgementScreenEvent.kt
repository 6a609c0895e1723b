/*
 * A fragrance screen event that forwards the given runtime variant with a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

class NoFragranceSmellAcknowledgementScreenEvent(fragranceRuntime: FragranceRuntimeVariant) : FragranceScreenEvent(
    "No Fragrance Smell Acknowledgement Screen",
    fragranceRuntime
)
