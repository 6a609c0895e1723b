package unnamed

import android.view.View

/**
 * Helper for haptic feedback in the app.
 */
object HapticHelper {

    /**
     * Performs haptic feedback through [haptic].
     *
     * @param view The view the feedback belongs to; not used.
     * @param haptic Performs the feedback.
     */
    fun performHapticFeedback(view: View, haptic: hostContext) {
        haptic.a(ob8.a.a())
    }

    /**
     * Performs haptic feedback through [haptic].
     *
     * @param view The view the feedback belongs to; not used.
     * @param haptic Performs the feedback.
     */
    fun performHapticConfirm(view: View, haptic: hostContext) {
        // Same call as performHapticFeedback; both pass ob8.a.a().
        haptic.a(ob8.a.a())
    }
}
