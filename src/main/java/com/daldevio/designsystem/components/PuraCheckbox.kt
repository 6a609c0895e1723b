/*
 * Wraps the Material 3 Checkbox, forwarding every argument by position, with colors defaulting to
 * PuraCheckboxDefaults.
 */
package com.daldevio.designsystem.components

import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A null onCheckedChange gives a checkbox that does not react to taps.
 */
@Composable
fun PuraCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: CheckboxColors = PuraCheckboxDefaults.colors()
) = Checkbox(checked, onCheckedChange, modifier, enabled, colors)
