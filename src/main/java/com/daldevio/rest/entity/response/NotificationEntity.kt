package com.daldevio.rest.entity.response

import java.util.Date

import unnamed.JsonField

/**
 * Every field is non-null, and the "date" value is held as a java.util.Date.
 */
data class NotificationEntity(
    @JsonField("id")
    val id: String,
    @JsonField("title")
    val title: String,
    @JsonField("message")
    val message: String,
    @JsonField("date")
    val date: Date,
    @JsonField("seen")
    val seen: Boolean,
    @JsonField("action")
    val action: String
)
