/*
 * Draws a fixed-size circular play button; its only behaviour is calling the caller's click
 * callback.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import com.daldevio.android.R

/** The round play button that opens the mini diffuser companion (black, as its close button). */
object PlayCompanionButton {
    @Composable
    fun show(onClick: () -> Unit) {
        // Background comes before size in the modifier chain, so the black circle fills exactly
        // the mini-companion button dimension.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .background(colorResource(R.color.primary_black), CircleShape)
                .size(dimensionResource(R.dimen.mini_diffuser_companion_play_fab_size)),
        ) {
            // The icon is tinted with the global primary colour. Its null contentDescription
            // leaves it without an accessibility label.
            Icon(
                painter = painterResource(R.drawable.ic_play),
                contentDescription = null,
                tint = colorResource(R.color.global_primary),
            )
        }
    }
}
