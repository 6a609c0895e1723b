/*
 * Lays out a cream screen with a caller-chosen image anchored bottom-right and, over it, a
 * fixed-height bottom section holding scrollable header and description text above an outlined
 * close button. DeviceUprightInfoScreen only forwards its three arguments to
 * DeviceUprightInfoContent, which builds the whole layout. The image and description change by
 * resource ID, while the header, the button label and both content descriptions are fixed strings.
 * The close callback is never called here except from the button's click.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

/**
 * The image and the button section are both children of one Box, so the button section is drawn
 * over the lower part of the image rather than below it.
 */
@Composable
fun DeviceUprightInfoContent(
    closeDeviceUprightInfoScreen: () -> Unit,
    @DrawableRes imageResId: Int,
    @StringRes descriptionResId: Int,
) {
    // wrapContentSize lets the Box take its size from its children, and the cream background
    // covers that area.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(color = colorResource(id = ColorTokens.cream)),
    ) {
        // The image takes 90% of the width and is pinned to the bottom-right corner. The negative
        // y offset lifts it by imageOffset, and the bottom padding adds a further gap.
        Image(
            painter = painterResource(id = imageResId),
            contentDescription =
                stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .align(Alignment.BottomEnd)
                .offset(y = -AppTheme.dimensions.imageOffset)
                .padding(
                    bottom = dimensionResource(id = DimenIds.diffuser_plug_image_bottom_padding),
                ),
            alignment = Alignment.BottomEnd,
            contentScale = ContentScale.Fit,
        )
        // This section has a fixed height and is anchored to the bottom center. Arrangement.Bottom
        // stacks its children from the bottom edge: text column, spacer, button, spacer.
        Column(
            verticalArrangement = Arrangement.Bottom,
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    dimensionResource(id = DimenIds.diffuser_plug_button_and_text_section_height),
                )
                .align(Alignment.BottomCenter),
        ) {
            // The text area has its own fixed height and scrolls vertically, so a long translated
            // header or description stays inside this height instead of pushing the button down.
            Column(
                modifier = Modifier
                    .height(dimensionResource(id = DimenIds.diffuser_plug_text_section_height))
                    .fadingEdges()
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(id = R.dimen.padding_large),
                    )
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Center,
            ) {
                // The header string is fixed, and only the description below it comes from the
                // caller.
                Text(
                    text = stringResource(
                        id = R.string.device_upright_info_header_v4,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical = dimensionResource(
                                id = R.dimen.default_vertical_padding_header_small,
                            ),
                        ),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.titleLarge,
                )
                // descriptionResId must name a string resource, because stringResource resolves it
                // at composition.
                Text(
                    text = stringResource(descriptionResId),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = dimensionResource(
                                id = R.dimen.default_vertical_padding_body,
                            ),
                        ),
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyLarge,
                )
            }
            // Gap between the scrollable text and the close button.
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_large)))
            // The string is resolved here because stringResource is composable and cannot be
            // called inside the non-composable semantics block below.
            val closeContentDescription = stringResource(id = R.string.cd_global_btn_close)
            // The button's onClick is the only place that calls the close callback.
            OutlinedActionButton(
                onClick = closeDeviceUprightInfoScreen,
                modifier = Modifier.semantics {
                    // Gives screen readers the close description in place of the label text they
                    // would otherwise announce.
                    contentDescription = closeContentDescription
                },
                style = ButtonStyles.outlined,
            ) {
                Text(
                    text = stringResource(
                        R.string.global_btn_close,
                    ),
                    style = AppTheme.typography.bodyLarge,
                )
            }
            // Bottom margin under the button, inside the fixed-height section.
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.padding_xlarge)))
        }
    }
}

/**
 * Public entry point that adds no state or behavior of its own.
 */
@Composable
fun DeviceUprightInfoScreen(
    closeDeviceUprightInfoScreen: () -> Unit,
    @DrawableRes imageResId: Int,
    @StringRes descriptionResId: Int,
) {
    DeviceUprightInfoContent(
        closeDeviceUprightInfoScreen,
        imageResId,
        descriptionResId,
    )
}
