/*
 * Wraps Compose haptic feedback in two named helpers. Both send a LongPress feedback through the
 * supplied HapticFeedback.
 */
package com.daldevio.designsystem.utility

import android.view.View
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

object HapticFeedbacks {
    /**
     * The confirm feedback also uses the LongPress type.
     */
    fun performHapticFeedbackConfirm(view: View, haptic: HapticFeedback) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    fun performHapticFeedbackLongPress(view: View, haptic: HapticFeedback) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
