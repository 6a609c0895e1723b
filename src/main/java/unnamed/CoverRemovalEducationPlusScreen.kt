/*
 * A one-step instruction page for the Plus diffuser: a back bar, a picture, a title, a description
 * and a Next button, with both callbacks handed straight to the caller, which does the navigating.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

/** Shows how to take the diffuser's front cover off before the vials go in. */
@Composable
fun CoverRemovalEducationPlusScreen(onBackButtonClick: () -> Unit, onNextClick: () -> Unit) {
    // fillMaxSize gives the column a bounded height, which the image's weight below needs in order
    // to share out the space.
    Column(modifier = Modifier.fillMaxSize().background(PuraTheme.colors.background)) {
        TopNavigationBar(onBackClick = onBackButtonClick)
        // weight(1f) lets the image take all the height the bar and text block leave, so the texts
        // and button stay at the bottom on any screen size.
        Image(
            painter = painterResource(R.drawable.ic_diffuser_front_cover_plus),
            contentDescription = stringResource(R.string.cd_global_plus_diffuser_image),
            modifier = Modifier.fillMaxWidth().weight(1f),
        )
        // Only the text block is padded; the image stays edge to edge.
        Column(modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge)) {
            Text(text = stringResource(R.string.cover_removal_education_plus_title), style = PuraTheme.typography.bodyXLarge)
            Text(text = stringResource(R.string.cover_removal_education_plus_description), style = PuraTheme.typography.body)
            FilledButton(onClick = onNextClick, modifier = Modifier.fillMaxWidth()) {
                ButtonText(text = stringResource(R.string.global_stepper_next))
            }
        }
    }
}
