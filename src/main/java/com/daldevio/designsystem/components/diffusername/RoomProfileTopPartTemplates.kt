package com.daldevio.designsystem.components.diffusername

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.components.ProgressPlaceholder
import unnamed.DimenRes

/**
 * One shared lambda instance; the full-width Box gives the placeholder the whole row to sit in.
 */
val progressPlaceholderLambda: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxWidth()) {
        ProgressPlaceholder(
            thickness = DimenRes.progress_bar_thickness_medium,
            size = DimenRes.progress_bar_size_xxsmall
        )
    }
}
