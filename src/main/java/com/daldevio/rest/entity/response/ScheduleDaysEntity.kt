/*
 * Carries a schedule's weekday flags, one Boolean for each day from Sunday to Saturday. Gson reads
 * each flag from the key that is that day's name in lowercase.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class ScheduleDaysEntity(
    @SerializedName("sunday")
    val sunday: Boolean,
    @SerializedName("monday")
    val monday: Boolean,
    @SerializedName("tuesday")
    val tuesday: Boolean,
    @SerializedName("wednesday")
    val wednesday: Boolean,
    @SerializedName("thursday")
    val thursday: Boolean,
    @SerializedName("friday")
    val friday: Boolean,
    @SerializedName("saturday")
    val saturday: Boolean
)
