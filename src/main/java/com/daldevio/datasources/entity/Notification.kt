/*
 * Holds one notification's text, its seen and snoozed flags, and its timestamp.
 */
package com.daldevio.datasources.entity

import java.time.LocalDateTime

data class Notification(
    val id: String,
    val title: String,
    val message: String,
    val seen: Boolean,
    val snoozed: Boolean,
    val date: LocalDateTime
)
