/*
 * One dropdown row: label, tap action, and whether it is enabled.
 */
package com.daldevio.designsystem.components.dropdownmenu

data class DropdownMenuItemData(
    val text: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
)
