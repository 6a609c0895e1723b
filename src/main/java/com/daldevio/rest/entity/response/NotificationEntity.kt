/*
 * Gson builds one notification record from JSON, turning date into a java.util.Date, so the
 * server's date text must match a format the Gson instance accepts.
 */
package com.daldevio.rest.entity.response

import java.util.Date

import com.google.gson.annotations.SerializedName

data class NotificationEntity(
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
    val action: String
)
