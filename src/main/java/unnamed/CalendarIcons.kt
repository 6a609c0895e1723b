/*
 * Each function draws only an arrow icon with its spoken label; the click handling is left to the
 * caller.
 */
package unnamed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The month header's previous / next month buttons of the reschedule calendar. */
object CalendarIcons {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so "previous" still points backward
     * there.
     */
    @Composable
    fun previousIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")

    @Composable
    fun nextIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
}
