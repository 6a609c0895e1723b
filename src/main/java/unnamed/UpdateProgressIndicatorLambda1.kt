/*
 * Composable lambda with an mq receiver that shows the given update-progress text in the theme's
 * extra-small body style, with the line height taken from the matching dimension resource.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val UpdateProgressIndicatorLambda1: @Composable mq.(String) -> Unit = { newUpdateProgressText ->
    val textStyle = AppTheme.typography.bodyExtraSmall.copy(
        lineHeight = DesignSystemUtils.fontDimenResource(
            Dimen.line_height_body_extra_small
        )
    )

    pvg.b(
        text = newUpdateProgressText,
        fontStyle = jf7.c(jf7.b.a()),
        textAlign = vrg.h(vrg.b.a()),
        style = textStyle,
    )
}
