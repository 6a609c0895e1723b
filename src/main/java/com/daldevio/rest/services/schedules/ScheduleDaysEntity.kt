/*
 * Weekday flags used as the days of ScheduleResponseEntity, with one non-null Boolean per day
 * starting from sunday; CreateScheduleRequestEntity sends days as integers instead.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class ScheduleDaysEntity(
        @SerializedName("sunday") val sunday: Boolean,
        @SerializedName("monday") val monday: Boolean,
        @SerializedName("tuesday") val tuesday: Boolean,
        @SerializedName("wednesday") val wednesday: Boolean,
        @SerializedName("thursday") val thursday: Boolean,
        @SerializedName("friday") val friday: Boolean,
        @SerializedName("saturday") val saturday: Boolean
)
