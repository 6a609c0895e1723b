/*
 * Logs a fragrance swap as the app event "Fragrance Swapped", packing the variant, name, brand,
 * room, bay, swap flag and both wearing times into a fixed property map for DefaultAppEvent.
 */
package com.daldevio.base.analytics


/**
 * deviceId defaults to an empty string rather than null, though a caller may still pass null.
 */
class FragranceSwapped(
    variantSku: String,
    fragranceName: String,
    brand: String,
    roomName: String,
    roomType: String,
    swapped: Boolean,
    bayNumber: Int,
    wearingTime: Long,
    oldWearingTime: Long,
    deviceId: String? = ""
) : DefaultAppEvent(
    "Fragrance Swapped",
    deviceId,
    properties = mapOf(
        "variant_sku" to variantSku,
        "swapped" to swapped,
        "room_name" to roomName,
        "room_type" to roomType,
        "bay" to bayNumber,
        "brand" to brand,
        "wearing_time" to wearingTime,
        "old_wearing_time" to oldWearingTime,
        "fragrance_name" to fragranceName
    )
)
