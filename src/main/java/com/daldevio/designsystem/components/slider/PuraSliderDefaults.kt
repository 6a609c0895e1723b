/*
 * Supplies the slider's default sizes, pressed-thumb scale and disabled alpha, and builds the
 * default colour set. colors() takes each enabled colour from an Android colour resource unless
 * the caller passes one. Each disabled colour then defaults to its enabled counterpart with alpha
 * set to AlphaWhenDisabled. The alpha is replaced, not multiplied, so a caller passing only an
 * opaque thumbColor gets a disabled thumb of the same colour at alpha 0.6. All eight colours are
 * handed to DefaultPuraSliderColors.
 */
package com.daldevio.designsystem.components.slider

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.R

object PuraSliderDefaults {
    /**
     * 비활성화 상태일 때의 투명도
     */
    const val AlphaWhenDisabled = 0.6f

    /**
     * 기본 썸 크기
     */
    val DefaultThumbSize = 24.dp

    /**
     * 기본 트랙 높이
     */
    val DefaultTrackHeight = 2.dp

    /**
     * 기본 썸 엘리베이션
     */
    val DefaultThumbElevation = 5.dp

    /**
     * 기본 thumb 확대 배율
     */
    const val DefaultThumbPressScale = 1.1f

    /**
     * 기본 색상
     */
    @Composable
    fun colors(
        thumbColor: Color = colorResource(R.color.default_slider_thumb_color),
        trackColor: Color = colorResource(R.color.default_slider_track_color),
        progressTrackColor: Color = colorResource(R.color.default_slider_track_progress_color),
        errorTrackColor: Color = colorResource(R.color.error),
        disabledThumbColor: Color = thumbColor.copy(alpha = AlphaWhenDisabled),
        disabledTrackColor: Color = trackColor.copy(alpha = AlphaWhenDisabled),
        disabledProgressTrackColor: Color = progressTrackColor.copy(alpha = AlphaWhenDisabled),
        disabledErrorTrackColor: Color = errorTrackColor.copy(alpha = AlphaWhenDisabled),
    ): PuraSliderColors = DefaultPuraSliderColors(
        thumbColor = thumbColor,
        trackColor = trackColor,
        progressTrackColor = progressTrackColor,
        errorTrackColor = errorTrackColor,
        disabledThumbColor = disabledThumbColor,
        disabledTrackColor = disabledTrackColor,
        disabledProgressTrackColor = disabledProgressTrackColor,
        disableErrorTrackColor = disabledErrorTrackColor
    )
}
