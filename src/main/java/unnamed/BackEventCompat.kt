package unnamed

import android.window.BackEvent

class BackEventCompat(
        /** @return The X location of the touch point. */
        val touchX: Float,
        /** @return The Y location of the touch point. */
        val touchY: Float,
        /** @return How far along the back gesture is. */
        val progress: Float,
        /** @return The edge the swipe starts from. */
        val swipeEdge: Int,
) {
    /**
     * Reads the four values from a platform BackEvent through BackEventHelper.
     */
    constructor(
            backEvent: BackEvent
    ) : this(
            BackEventHelper.touchX(backEvent),
            BackEventHelper.touchY(backEvent),
            BackEventHelper.progress(backEvent),
            BackEventHelper.swipeEdge(backEvent)
    )

    override fun toString(): String {
        return "BackEventCompat{" + "touchX=" + touchX + ", touchY=" + touchY + ", progress=" + progress + ", swipeEdge=" + swipeEdge + '}'
    }

    /**
     * Known values of swipeEdge; no other values are defined here.
     */
    companion object {
        /** Indicates the gesture swipe starts from the left edge */
        const val EDGE_LEFT = 0
        /** Indicates the gesture swipe starts from the right edge */
        const val EDGE_RIGHT = 1
    }
}
