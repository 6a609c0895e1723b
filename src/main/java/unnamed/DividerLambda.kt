/*
 * Draws a LineDivider passing 0.4f, for use as a composable slot.
 */
package unnamed

import androidx.compose.runtime.Composable

object DividerLambda {
    @Composable
    fun drawDivider() {
        LineDivider(0.4f)
    }
}
