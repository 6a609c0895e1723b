/*
 * Bundles a scale factor, the pivot it scales around, and the animation used to reach it.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.graphics.TransformOrigin

data class Scale(val scale: Float,
                 val transformOrigin: TransformOrigin,
                 val animationSpec: AnimationSpec<Float>)
