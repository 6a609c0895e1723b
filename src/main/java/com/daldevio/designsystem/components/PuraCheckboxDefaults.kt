/*
 * Builds the checkbox color set from the pura_black resource color and the theme background, with
 * every color open to override.
 */
package com.daldevio.designsystem.components

import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

object PuraCheckboxDefaults {
    /**
     * With the defaults, a checked box uses the theme background and the unchecked and both
     * disabled boxes share pura_black at 35% alpha. The checkmark takes checkedCheckmarkColor.
     */
    @Composable
    fun colors(
        checkedCheckmarkColor: Color = colorResource(id = R.color.pura_black),
        uncheckedCheckmarkColor: Color = colorResource(id = R.color.pura_black),
        checkedBoxColor: Color = PuraTheme.colors.background,
        uncheckedBoxColor: Color = colorResource(id = R.color.pura_black).copy(alpha = 0.35f),
        disabledCheckedBoxColor: Color = colorResource(id = R.color.pura_black).copy(alpha = 0.35f),
        disabledUncheckedBoxColor: Color = colorResource(id = R.color.pura_black).copy(alpha = 0.35f),
    ): CheckboxColors {
        // The arguments are passed by name, so each color fills the slot it is named for.
        return CheckboxDefaults.colors(
            checkedColor = checkedBoxColor,
            uncheckedColor = uncheckedBoxColor,
            checkmarkColor = checkedCheckmarkColor,
            disabledCheckedColor = disabledCheckedBoxColor,
            disabledUncheckedColor = disabledUncheckedBoxColor
        )
    }
}
