/*
 * App event for a fragrance added to a diffuser bay. It records the insertion method's serialized
 * name, the fragrance name, the code as variant_sku and the bay's index; the caller picks the
 * event type.
 */
package com.daldevio.base.analytics

class FragranceAdded(
    source: DefaultScreenViewedEvent,
    diffuser: DiffuserData,
    bay: DeviceBayType,
    fragranceCode: String,
    fragranceName: String,
    insertionMethod: FragranceInsertionMethod,
    eventType: EventType,
) : DefaultAppEvent(
    eventName = "Fragrance Added",
    diffuser = diffuser,
    source = source,
    eventType = eventType,
    properties = mapOf(
        "method" to insertionMethod.serializedName,
        "fragrance_name" to fragranceName,
        "variant_sku" to fragranceCode,
        "bay" to bay.bayIndex,
    )
)
