/*
 * Renders the body of a dialog about a new fragrance in a room: a vial image with a close button,
 * then a title, the fragrance name and a filled button. The close button and the filled button
 * both call the same onDismissClick, so the caller decides what dismissal does.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Holds no state of its own; the caller controls visibility and supplies every shown value, and
 * roomName is formatted into the title string resource.
 */
@Composable
fun NewFragranceDetectedDialogContent(
    roomName: String,
    fragranceName: String,
    fragranceVialUrl: String,
    onDismissClick: () -> Unit,
) {
    // A white, rounded card at full width whose height follows its content; the bottom padding
    // keeps the button off the card's edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(
                color = colorResource(R.color.white),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
            )
            .padding(bottom = PuraTheme.globalDimens.paddingNormal),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed-height header where ContentScale.Fit keeps the vial image's aspect ratio
        // whatever size the URL's image is, while the close button sits over the top end.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.dialog_new_fragrance_detected_vial_height))
        ) {
            // vial
            GlideImage(
                modifier = Modifier.align(Alignment.Center),
                imageOptions = ImageOptions(contentScale = ContentScale.Fit),
                imageModel = { fragranceVialUrl }
            )
            // close
            CloseButton(
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingNormal)
                    .align(Alignment.TopEnd),
                onClick = onDismissClick
            )
        }
        // Spacers between the header, title, name and button set the vertical spacing from theme
        // dimensions.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        Text(
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal),
            text = stringResource(R.string.dialog_new_fragrance_detected_title, roomName),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.headerSmall
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Uses the same horizontal padding as the title, so long names wrap within matching
        // margins.
        Text(
            text = fragranceName,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        // The content lambda comes from NewFragranceDialogSingletons, so the button label is not
        // built here.
        FilledButton(
            onClick = onDismissClick,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal),
            content = NewFragranceDialogSingletons.lambda
        )
    }
}
