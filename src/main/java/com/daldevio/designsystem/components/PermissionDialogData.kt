package com.daldevio.designsystem.components

/**
 * imageDrawable defaults to 0, not null, and callers may pass either.
 */
data class PermissionDialogData(
    val title: String,
    val body: String,
    val imageDrawable: Int? = 0,
)
