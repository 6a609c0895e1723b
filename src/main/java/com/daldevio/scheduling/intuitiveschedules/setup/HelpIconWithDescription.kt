/*
 * A composable content lambda that draws the help-center vector icon at the theme's small icon
 * size and tints it with the steel grey color resource. The description passed to the constructor
 * becomes the icon's accessibility content description.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R

class HelpIconWithDescription(private val description: String): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Passing description as contentDescription gives accessibility services the text they
        // announce for this icon.
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_help_center),
            contentDescription = description,
            modifier = Modifier.size(PuraTheme.globalDimens.smallIcon),
            tint = colorResource(R.color.grey_steel)
        )
    }
}
