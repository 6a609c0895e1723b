/*
 * Records a start-timer tap with the bay index, runtime, fragrance name, variant SKU and whether
 * the timer clashes with a running or a future schedule. The device id goes into the button's
 * custom properties. A null name, SKU or device id is sent as an empty string, so every key is
 * always present.
 */
package com.daldevio.base.analytics

class StartTimerTapped(
    source: DefaultScreenViewedEvent,
    hasRunningConflict: Boolean,
    hasFutureConflict: Boolean,
    timerRuntime: Long,
    bayType: DeviceBayType,
    fragranceName: String? = "",
    variantSku: String? = "",
    deviceId: String? = "",
    buttonText: String = "",
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "variant_sku" to variantSku.orEmpty(),
        "device_id" to deviceId.orEmpty(),
        "bay" to bayType.bayIndex,
        "runtime" to timerRuntime,
        "fragrance_name" to fragranceName.orEmpty(),
        "conflict_with_running_schedule" to hasRunningConflict,
        "conflict_with_future_schedule" to hasFutureConflict,
    )
)
