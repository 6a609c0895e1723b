/*
 * Draws one bay as a rounded row. Tapping its background opens the bay, while the image and the
 * button each report a start/stop tap with their own location. Everything shown comes from bay,
 * which may be null. In that case the row shows full alpha, Color(0) (fully transparent) behind
 * the image, no image model and the play icon.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.daldevio.android.R
import com.daldevio.base.analytics.QuickControllerTapLocation
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanionBay
import com.daldevio.designsystem.theme.PuraTheme

/**
 * One bay of a diffuser in the mini companion: the fragrance image and a play/stop button. Tapping the image or the
 * button starts or stops the bay's timer (with where it was tapped); tapping the rest of the card opens the bay.
 */
@Composable
fun MiniDiffuserBay(
    bay: MiniDiffuserCompanionBay?,
    onStartStopTimer: (QuickControllerTapLocation) -> Unit,
    onBayClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
    // Clipping before clickable keeps the ripple inside the rounded shape. The alpha, applied
    // last, fades all the row's content.
    Row(
        modifier = modifier.clip(shape).clickable(onClick = onBayClick).padding(PuraTheme.globalDimens.paddingXsmall)
            .alpha(bay?.contentAlpha ?: 1f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The image's own clickable sits inside the row's, so tapping the image reports FRAGRANCE
        // rather than opening the bay.
        AsyncImage(
            model = bay?.fragranceImageUrl,
            contentDescription = null,
            modifier = Modifier.size(PuraTheme.globalDimens.size40).clip(shape)
                .background(Color(bay?.fragrancePlaceholderColor ?: 0))
                .clickable { onStartStopTimer(QuickControllerTapLocation.FRAGRANCE) },
        )
        // While a start or stop is in progress, a spinner of the same size replaces the button, so
        // the icon cannot send a second tap.
        if (bay?.isShowTimerStartStopProgress == true) {
            CircularProgressIndicator(Modifier.padding(PuraTheme.globalDimens.paddingXsmall).size(PuraTheme.globalDimens.size40))
        } else {
            IconButton(onClick = { onStartStopTimer(QuickControllerTapLocation.ICON) }) {
                // Shows the stop icon only when isActive is true; false or a null bay shows play.
                // The icon has no content description.
                Icon(painterResource(if (bay?.isActive == true) R.drawable.ic_stop_button else R.drawable.ic_play), null)
            }
        }
    }
}
