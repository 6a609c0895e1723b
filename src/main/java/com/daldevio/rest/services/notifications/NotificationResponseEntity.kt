package com.daldevio.rest.services.notifications

import java.util.Date
import unnamed.JsonKey

/**
 * Keys match property names one-to-one; date is typed java.util.Date, not string.
 */
data class NotificationResponseEntity(
    @JsonKey("id")
    val id: String,
    @JsonKey("title")
    val title: String,
    @JsonKey("message")
    val message: String,
    @JsonKey("date")
    val date: Date,
    @JsonKey("seen")
    val seen: Boolean,
    @JsonKey("action")
    val action: String,
)
