/*
 * Gson response holding a success flag and a nullable Long conflictingTimerEnd.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class ScheduleSetupResponseEntity(
        @SerializedName("success") val success: Boolean,
        @SerializedName("conflictingTimerEnd") val conflictingTimerEnd: Long?
)
