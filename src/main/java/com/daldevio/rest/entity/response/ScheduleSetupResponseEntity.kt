/*
 * Reports whether a schedule setup succeeded, along with a nullable Long conflictingTimerEnd.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class ScheduleSetupResponseEntity(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("conflictingTimerEnd")
    val conflictingTimerEnd:Long?
)
