package com.daldevio.designsystem.components.slider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * 슬라이더의 색상 상태를 정의하는 인터페이스
 */
@Stable
interface PuraSliderColors {
    /**
     * 슬라이더 트랙 색상
     */
    @Composable
    fun trackColor(enabled: Boolean): State<Color>

    /**
     * 슬라이더 썸 색상
     */
    @Composable
    fun thumbColor(enabled: Boolean): State<Color>

    /**
     * 슬라이더 진행 트랙 색상 (선택된 범위를 나타내는 부분)
     */
    @Composable
    fun progressTrackColor(enabled: Boolean): State<Color>

    /**
     * 에러 상태시 트랙 색상
     */
    @Composable
    fun errorTrackColor(enabled: Boolean): State<Color>
}
