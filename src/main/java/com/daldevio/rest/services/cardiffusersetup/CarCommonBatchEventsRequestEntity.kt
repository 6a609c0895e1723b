/*
 * Sends a list of batch events under the JSON key events.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class CarCommonBatchEventsRequestEntity<T: BatchEventRequestEntity>(
    @field:SerializedName("events")
    val events: List<T>,
)
