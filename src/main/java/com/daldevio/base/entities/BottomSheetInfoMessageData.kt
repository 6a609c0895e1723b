package com.daldevio.base.entities

/**
 * Only message is required; doNotDisplayButton defaults to false and the other fields to null.
 * The button callbacks, when set, run on the sheet's primary/secondary button.
 */
data class BottomSheetInfoMessageData(
    val message: String,
    val title: String? = null,
    val button: String? = null,
    val doNotDisplayButton: Boolean = false,
    val icon: Int? = null,
    val onPrimaryButtonClicked: (() -> Unit)? = null,
    val onSecondaryButtonClicked: (() -> Unit)? = null,
)
