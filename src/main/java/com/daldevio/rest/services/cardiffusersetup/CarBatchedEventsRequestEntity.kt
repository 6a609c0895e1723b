/*
 * Serializes a list of events of any element type under a single JSON "events" key.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class CarBatchedEventsRequestEntity<T>(@SerializedName("events") val events: List<T>)
