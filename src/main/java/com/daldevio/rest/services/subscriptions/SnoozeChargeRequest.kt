/*
 * Request body whose newChargeDate is serialized under the key next_charge_scheduled_at.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class SnoozeChargeRequest(
    @SerializedName("next_charge_scheduled_at") val newChargeDate: String
)
