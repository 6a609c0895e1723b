/*
 * Reads the cancel-charge reply, taking sixMonthCommitmentStatus as a non-nullable integer.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CancelChargeResponseEntity(
    @SerializedName("sixMonthCommitmentStatus")
    val sixMonthCommitmentStatus: Int
)
