/*
 * Full-width loading placeholders that centre a progress indicator on a background colour. The
 * large and small variants differ only in the dimension resources chosen for stroke width and
 * size.
 */
package unnamed

import androidx.annotation.DimenRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource

@Composable
fun ProgressPlaceholder(
    modifier: Modifier = Modifier,
    backgroundColor: Color = AppTheme.colors.background,
    @DimenRes progressBarThicknessResId: Int = R.dimen.progress_bar_thickness,
    @DimenRes progressBarSizeResId: Int = R.dimen.progress_bar_size_large,
) {
    // The caller's modifier comes first, then width and background are added, so the box always
    // fills the available width.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // Size and stroke are resolved from resources while composing; the colour is always the
        // theme's progress colour and cannot be passed in.
        ProgressIndicator(
            modifier = Modifier.size(
                size = dimensionResource(progressBarSizeResId)
            ),
            strokeWidth = dimensionResource(progressBarThicknessResId),
            color = AppTheme.colors.progress,
        )
    }
}

@Composable
fun ProgressPlaceholderSmall(
    modifier: Modifier = Modifier,
    backgroundColor: Color = AppTheme.colors.background,
) {
    // Medium stroke with the extra-extra-small size; everything else is passed through unchanged.
    ProgressPlaceholder(
        modifier = modifier,
        backgroundColor = backgroundColor,
        progressBarThicknessResId = R.dimen.progress_bar_thickness_medium,
        progressBarSizeResId = R.dimen.progress_bar_size_xxsmall
    )
}
