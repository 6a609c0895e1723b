/*
 * Keeps one composable lambda that shows a sample PuraToast with a fixed thank-you message, built
 * once and reused from a static field.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daldevio.designsystem.theme.PuraTheme

internal object ComposableSingletonsPuraToastKt {
    @JvmField
    val feedbackToastLambda = composableLambdaInstance(
        key = -1564251654,
        tracked = false,
        block = @Composable {
                // The Box fills the available space and pins the toast to the top-start corner,
                // offset by the theme's large vertical padding. isVisible is true, so the toast
                // shows at once, and onDismiss does nothing.
                Box(
                    modifier = Modifier.fillMaxSize().padding(vertical = PuraTheme.globalDimens.paddingLarge),
                    contentAlignment = Alignment.TopStart
                ) {
                        PuraToast(
                            message = "Thank you for your feedback",
                            onDismiss = {},
                            isVisible = true,
                        )
                    }
            }
    )
}
