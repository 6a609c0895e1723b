package unnamed

import android.view.PointerIcon
import android.view.View

/**
 * Utility functions for managing pointer icons with View.
 */
object PointerIconUtils {
    /**
     * A wrapper around View.setPointerIcon(PointerIcon) that only sets if different.
     */
    fun applyPointerIcon(view: View, pointerIcon: PointerIconSpec) {
        // Any spec other than SystemPointerIcon falls back to the arrow icon.
        val desiredPointerIcon = when (pointerIcon) {
            is SystemPointerIcon -> PointerIcon.getSystemIcon(view.context, pointerIcon.iconType())
            else -> PointerIcon.getSystemIcon(view.context, PointerIcon.TYPE_ARROW)
        }

        if (view.pointerIcon != desiredPointerIcon) {
            view.pointerIcon = desiredPointerIcon
        }
    }
}
