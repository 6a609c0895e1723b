package com.daldevio.base.entities

/**
 * Only message is required; doNotDisplayButton defaults to false and the other fields to null.
 */
data class BottomSheetInfoMessageData(
    val message: String,
    val title: String? = null,
    val button: String? = null,
    val doNotDisplayButton: Boolean = false,
    val icon: Int? = null
)
