/*
 * Wraps content in a Material 3 tooltip box whose popup is a rich tooltip holding content the
 * caller supplies. The tooltip state is remembered and passed to TooltipBox, which shows or hides
 * the popup. The plain-tooltip position provider places the popup anchorGap away from the anchor.
 * Container color and gap default to resource values that callers can override.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RichTooltip
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DimenRes

/**
 * Opt-in is needed because TooltipBox, RichTooltip and rememberTooltipState are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Tooltip(
    tooltipContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = colorResource(ColorRes2.primary_black),
    anchorGap: Dp = dimensionResource(DimenRes.tooltip_anchor_gap),
    content: @Composable () -> Unit
) {
    // Remembered so visibility survives recomposition; callers get no handle to it, so they cannot
    // show the tooltip programmatically.
    val state = rememberTooltipState()

    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(
            spacingBetweenTooltipAndAnchor = anchorGap,
        ),
        tooltip = {
            RichTooltip(
                maxWidth = dimensionResource(DimenRes.tooltip_arrow_width),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusExtraSmall),
                colors = TooltipDefaults.richTooltipColors(
                    containerColor = containerColor
                )
            ) {
                tooltipContent()
            }
        },
        state = state,
        modifier = modifier,
        content = content
    )
}
