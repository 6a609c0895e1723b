/*
 * Previews the counter's minus and plus icons on their own, then a counter showing 24.
 */
package com.daldevio.designsystem.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.daldevio.base.R.drawable as DrawableRes

@DefaultPreviews
@Composable
fun counterMinusIconPreview() {
    Icon(
        imageVector = ImageVector.vectorResource(id = DrawableRes.ic_minus_small),
        contentDescription = "minus"
    )
}

@DefaultPreviews
@Composable
fun counterPlusIconPreview() {
    Icon(
        imageVector = ImageVector.vectorResource(id = DrawableRes.ic_add_small),
        contentDescription = "plus"
    )
}

@DefaultPreviews
@Composable
fun counterPreview() {
    // This local no-op takes the Int that onValueChange passes, so a reference to it fits that
    // parameter. Nothing updates count, so the preview stays at 24.
    fun onCountChanged(noOFDays: Int) {}

    Counter(
        count = 24,
        onValueChange = ::onCountChanged
    )
}
