/*
 * Fragrance screen event for acknowledging no fragrance smell, tagged with the runtime variant.
 */
package com.daldevio.base.analytics

class NoFragranceSmellAcknowledgementScreenEvent(
    fragranceRuntime: FragranceRuntimeVariant
) : FragranceScreenEvent("No Fragrance Smell Acknowledgement Screen", fragranceRuntime)
