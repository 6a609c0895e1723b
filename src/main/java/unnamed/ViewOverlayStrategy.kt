/*
 * Shows a full-screen OverlayView inside a parent ViewGroup and hides the parent's other children
 * from accessibility while it is shown. addOverlay reuses an overlay found by id or creates one
 * inset by the system bars, and removeOverlay releases and detaches it and restores sibling
 * accessibility.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children

internal class ViewOverlayStrategy(scope: ActionScope, renderContext: RenderContext) : OverlayStrategy(scope, renderContext) {
    override val isBlockingAccessibility: Boolean = true

    /**
     * Only direct children change, and the overlay and debugger views are left untouched.
     */
    fun ViewGroup.setChildrenImportantForAccessibility(importantForAccessibility: Int) {
        children.filterNot {
            it.id == R.id.seldevel_overlay_view || it.id == R.id.seldevel_debugger_view
        }.forEach {
            it.importantForAccessibility = importantForAccessibility
        }
    }

    override fun removeOverlay(parentView: ViewGroup) {
        parentView.findViewById<OverlayView>(R.id.seldevel_overlay_view)?.let {
            it.release()
            it.visibility = View.GONE
            parentView.removeView(it)
        }

        // Runs even when no overlay was found, setting every other child to YES whatever its
        // earlier value.
        parentView.setChildrenImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    override fun addOverlay(parentView: ViewGroup, activity: Activity): ComposeView {
        // Hides siblings and their descendants before the overlay is found or created.
        parentView.setChildrenImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)

        val frameView = parentView.findViewById<View>(R.id.seldevel_overlay_view)
        val overlay = if (frameView == null) {
            val newView = OverlayView(activity)
            newView.id = R.id.seldevel_overlay_view

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // Margins equal to the system bar insets keep the overlay clear of the status and
            // navigation bars; with no root insets, no margins are set.
            val insets = ViewCompat.getRootWindowInsets(parentView)?.getInsets(WindowInsetsCompat.Type.systemBars())
            if (insets != null) {
                layoutParams.setMargins(insets.left, insets.top, insets.right, insets.bottom)
            }
            newView.layoutParams = layoutParams

            // keep the debugger view above the overlay
            val debuggerView = parentView.findViewById<View>(R.id.seldevel_debugger_view)
            if (debuggerView != null) {
                val debuggerIndex = parentView.indexOfChild(debuggerView)
                // Inserting at the debugger's index shifts the debugger up one, so it draws above
                // the overlay.
                parentView.addView(newView, debuggerIndex)
            } else {
                parentView.addView(newView)
            }

            newView
        } else {
            // Any view carrying the overlay id must be an OverlayView, or this cast throws.
            frameView as OverlayView
        }
        // Also makes a reused overlay visible before its ComposeView is returned for content.
        overlay.visibility = View.VISIBLE
        return overlay.composeView
    }
}
