/*
 * Notification record mapped by Gson, holding a title, a message, a date, a seen flag and an
 * action string.
 */
package com.daldevio.rest.services.notifications

import java.util.Date
import com.google.gson.annotations.SerializedName

data class NotificationResponseEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("date")
    val date: Date,
    @SerializedName("seen")
    val seen: Boolean,
    @SerializedName("action")
    val action: String,
)
