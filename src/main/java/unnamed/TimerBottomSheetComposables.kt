/*
 * Holds composable lambdas for a timer bottom sheet. The first two take an AnimatedContentScope
 * receiver and a Boolean. Each switches between a small centered progress spinner and a text
 * label, which suits them as AnimatedContent bodies for the sheet's buttons. The last two render
 * showTimerTimePicker and TimerBottomSheet with fixed inputs and no-op callbacks.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.R

internal object TimerBottomSheetComposables {

    /**
     * true shows a white spinner in place of the label; false shows the Start text.
     */
    val lambda1: @Composable AnimatedContentScope.(isSaving: Boolean) -> Unit = { saving ->
        if (saving) {
            Box(contentAlignment = Alignment.Center) {
                ProgressIndicator(
                    color = ColorResourceResolver.resolve(ColorRes.white),
                    strokeWidth = DimensionResources.get(
                        R.dimen.progress_bar_thickness_medium),
                    modifier = Modifier
                        .size(DimensionResources.get(R.dimen.progress_bar_size_xxsmall))
                        .wrapContentSize()
                )
            }
        } else {
            ButtonText(StringResources3.get(R.string.global_start))
        }
    }

    /**
     * Same layout as lambda1, but a black spinner while canceling and the Cancel label otherwise.
     */
    val lambda2: @Composable AnimatedContentScope.(isCanceling: Boolean) -> Unit = { canceling ->
        if (canceling) {
            Box(contentAlignment = Alignment.Center) {
                ProgressIndicator(
                    color = ColorResourceResolver.resolve(ColorRes.pura_black),
                    strokeWidth = DimensionResources.get(
                        R.dimen.progress_bar_thickness_medium),
                    modifier = Modifier
                        .size(DimensionResources.get(R.dimen.progress_bar_size_xxsmall))
                        .wrapContentSize()
                )
            }
        } else {
            ButtonText(StringResources3.get(R.string.global_cancel))
        }
    }

    /**
     * The selected time is ignored; the initial time and the dismiss handler both come from
     * TimePickerDefaults.
     */
    val lambda3: @Composable () -> Unit = {
        showTimerTimePicker(
            initialTime = TimePickerDefaults.initialTime(),
            onTimeSelected = { },
            onDismiss = TimePickerDefaults.dismissAction()
        )
    }

    /**
     * Fixed state: not saving, no timer, and every callback does nothing.
     */
    val lambda4: @Composable () -> Unit = {
        TimerBottomSheet(
            isSaving = false,
            timer = null,
            onTimeSelected = { },
            onStartClick = { },
            onCancel = { }
        )
    }
}
