/*
 * Lays out a device setup tips screen in which a caller-supplied image stays fixed at the top
 * while a header, description, the caller's tips, a close button and a support-article button
 * scroll together beneath it. The two tip composables each render one numbered tip through TipText
 * and put a tappable phrase inside it. Because their body is ordinary composable content, they can
 * be placed in the template's tips slot. Nothing here holds state: taps are only forwarded to the
 * supplied callbacks.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

/**
 * Only the two click callbacks and the image and tips slots are required, since header,
 * description and paddingValues have defaults. paddingValues sizes nothing but the top spacer.
 */
@Composable
fun DeviceSetupTipsV4Template(
    onCloseButtonClicked: () -> Unit,
    onReadSupportArticleClicked: () -> Unit,
    image: @Composable ColumnScope.() -> Unit,
    tips: @Composable ColumnScope.() -> Unit,
    @StringRes header: Int = R.string.device_setup_tips_header,
    @StringRes description: Int = R.string.device_setup_tips_description,
    paddingValues: PaddingValues = PaddingValues(AppTheme.dimensions.defaultPadding),
) {
    // Dimensions are resolved once per composition so that the texts, tips and buttons share the
    // same insets.
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)
    val paddingLarge = dimensionResource(R.dimen.padding_large)
    val paddingXLarge = dimensionResource(R.dimen.padding_xlarge)

    // Accessibility labels are read here because the semantics blocks below are not composable and
    // cannot call stringResource themselves.
    val closeButtonLabel = stringResource(R.string.cd_global_btn_close)
    val learnMoreLabel = stringResource(R.string.cd_device_setup_learn_more_about_btn)
    val headerTextStyle = AppTheme.typography.titleMedium
    val contentTextStyle = AppTheme.typography.bodyMedium

    // This outer column does not scroll, so the image keeps its place while the inner column
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = colorResource(ColorRes.background))
    ) {
        // The image slot runs in the outer column's scope, so it can use ColumnScope modifiers
        // such as weight or align.
        image()
        // The texts, tips and buttons scroll together below the image
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
        ) {
            // A Spacer with no size of its own takes its size from padding on both sides, so the
            // default PaddingValues(defaultPadding) gives a gap twice defaultPadding high.
            Spacer(modifier = Modifier.padding(paddingValues))
            // The end inset uses paddingXLarge and the start inset uses paddingNormal, so the text
            // wraps before reaching the right edge. The description and tips use the same insets
            // so that they line up.
            Text(
                text = stringResource(header),
                style = headerTextStyle,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth().padding(
                    start = paddingNormal,
                    end = paddingXLarge,
                ),
            )
            Text(
                text = stringResource(description),
                style = contentTextStyle,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth().padding(
                    top = dimensionResource(R.dimen.default_vertical_padding_body),
                    start = paddingNormal,
                    end = paddingXLarge,
                ),
            )

            // spacedBy puts paddingNormal between adjacent tips only, not before the first or
            // after the last. With three tips, that makes two gaps.
            Column(
                modifier = Modifier.fillMaxWidth().padding(
                    top = paddingNormal,
                    start = paddingNormal,
                    end = paddingXLarge,
                ),
                verticalArrangement = Arrangement.spacedBy(paddingNormal),
            ) {
                tips()
            }

            // The close button has no fillMaxWidth, so it wraps its label and sits at the start.
            // Its visible text and its content description come from the same string.
            OutlinedButton(
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        contentDescription = closeButtonLabel
                    }
                    .padding(top = paddingLarge, bottom = paddingSmall),
                onClick = onCloseButtonClicked,
            ) {
                Text(text = stringResource(R.string.cd_global_btn_close))
            }

            // The support-article button is stretched to the full width, and its own
            // contentPadding replaces the default inner padding.
            TextButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = paddingNormal)
                    .semantics(mergeDescendants = false) {
                        contentDescription = learnMoreLabel
                    },
                onClick = onReadSupportArticleClicked,
                contentPadding = PaddingValues(paddingSmall),
            ) {
                Text(text = stringResource(id = R.string.device_setup_learn_more))
            }
        }
    }
}

/**
 * index is formatted into the tip-number string, so the caller decides the numbering.
 * onAppSettingsClicked runs only when the clickable substring is tapped.
 */
@Composable
fun TipBluetoothPermission(index: Int, onAppSettingsClicked: () -> Unit) {
    TipText(
        text = stringResource(R.string.wifi_setup_tip_number_text, index),
        modifier = Modifier.fillMaxWidth(),
        textColor = colorResource(ColorRes.white),
        backgroundColor = colorResource(ColorRes.black)
    ) {
        TextWithClickableSubstring(
            mainText = stringResource(R.string.device_setup_tip_three_text_v4),
            clickableText = stringResource(R.string.device_setup_tip_three_clickable_text_v4),
            onClick = {
                onAppSettingsClicked()
            },
        )
    }
}

/**
 * Follows the same shape as TipBluetoothPermission, with only the strings and the forwarded
 * callback differing.
 */
@Composable
fun TipLatestAppVersion(index: Int, onAppVersionClicked: () -> Unit) {
    TipText(
        text = stringResource(R.string.wifi_setup_tip_number_text, index),
        modifier = Modifier.fillMaxWidth(),
        textColor = colorResource(ColorRes.white),
        backgroundColor = colorResource(ColorRes.black)
    ) {
        TextWithClickableSubstring(
            mainText = stringResource(R.string.device_setup_tip_two_text),
            clickableText = stringResource(R.string.device_setup_tip_two_clickable_text_v4),
            onClick = {
                onAppVersionClicked()
            },
        )
    }
}
