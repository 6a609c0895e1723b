/*
 * Wraps a list of events of any type under the JSON key "events".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class CarBatchedEventsRequestEntity<T>(
    @SerializedName("events")
    val events: List<T>
)
