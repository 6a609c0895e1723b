/*
 * Two composables that show either a progress spinner or a switch in the same centered box, so the
 * control keeps its slot while loading. They differ in default sizes, box width, spinner stroke
 * dimension and the switch they draw. Neither holds state: the caller passes checked and loading,
 * and the switch only asks for the opposite of checked through onToggleClick.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme

/**
 * @see [PuraSwitch]
 * @see [CircularProgressIndicator]
 */
@Composable
fun SwitchWithLoading(
    checked: Boolean,
    loading: Boolean,
    onToggleClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = PuraSwitchDefaults.defaultTrackHeight,
    thumbSize: Dp = PuraSwitchDefaults.defaultThumbSize
) {
    // The box width is twice the thumb size, e.g. a 20.dp thumb gives a 40.dp box, whether the
    // spinner or the switch is drawn.
    Box(
        modifier = modifier.width(thumbSize * 2),
        contentAlignment = Alignment.Center
    ) {
        // While loading, the switch is not composed, so no toggle can reach onToggleClick.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingSmallPlus)
                    .size(thumbSize),
                color = PuraTheme.colors.onSurface,
                strokeWidth = PuraTheme.globalDimens.progressBarSizeMedium,
            )
        } else {
            PuraSwitch(
                checked = checked,
                onCheckedChange = { onToggleClick(!checked) },
                trackHeight = trackHeight,
                thumbSize = thumbSize
            )
        }
    }
}



/**
 * Same flow as SwitchWithLoading, but the box width is fixed at defaultTrackWidthNew, so a custom
 * thumbSize does not change it.
 */
@Composable
fun SwitchWithLoadingNew(
    checked: Boolean,
    loading: Boolean,
    onToggleClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = PuraSwitchDefaults.defaultTrackHeightNew,
    thumbSize: Dp = PuraSwitchDefaults.defaultThumbSizeNew
) {
    Box(
        modifier = modifier.width(PuraSwitchDefaults.defaultTrackWidthNew),
        contentAlignment = Alignment.Center
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingSmallPlus)
                    .size(thumbSize),
                color = PuraTheme.colors.onSurface,
                strokeWidth = PuraTheme.globalDimens.progressBarThicknessMedium,
            )
        } else {
            PuraSwitchNew(
                checked = checked,
                onCheckedChange = { onToggleClick(!checked) },
                trackHeight = trackHeight,
                thumbSize = thumbSize
            )
        }
    }
}
