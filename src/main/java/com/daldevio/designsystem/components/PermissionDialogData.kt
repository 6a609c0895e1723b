package com.daldevio.designsystem.components

/**
 * iconRes defaults to 0, not null, and callers may pass either.
 */
data class PermissionDialogData(
    val header: String,
    val body: String,
    val iconRes: Int? = 0,
)
