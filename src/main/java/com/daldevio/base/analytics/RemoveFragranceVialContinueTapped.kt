/*
 * Continue-tap event after removing a vial. It rebuilds a plain screen event from the source's
 * name, copies the source's "variant" parameter (empty if absent) and records the bay index.
 */
package com.daldevio.base.analytics

class RemoveFragranceVialContinueTapped(
    source: ScreenEvent,
    bay: DeviceBayType,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = DefaultScreenViewedEvent(source.screenName),
    buttonText = buttonText,
    customProperties = mapOf(
        "variant" to (source.parameters()?.get("variant")?.toString() ?: ""),
        "bay" to bay.bayIndex
    )
)
