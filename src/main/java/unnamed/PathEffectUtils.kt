/*
 * Wraps an Android DashPathEffect as a Compose PathEffect, and unwraps a Compose PathEffect back
 * to its native effect.
 */
package unnamed

import android.graphics.DashPathEffect
import androidx.compose.ui.graphics.AndroidPathEffect
import androidx.compose.ui.graphics.PathEffect

fun createDashPathEffect(intervals: FloatArray, phase: Float): PathEffect {
        return AndroidPathEffect(DashPathEffect(intervals, phase))
    }

    /**
     * Throws ClassCastException for any PathEffect that is not an AndroidPathEffect.
     */
    fun PathEffect.unwrapped() = (this as AndroidPathEffect).nativePathEffect
