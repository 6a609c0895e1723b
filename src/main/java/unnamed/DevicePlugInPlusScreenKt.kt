/*
 * Builds a device-setup onboarding screen in Compose. The isReset flag picks the header,
 * description and secondary-button texts, which are resolved to strings and passed to
 * OneCoreVisualOnboardingScreenTemplate along with the illustration, a continue button and the
 * secondary button. The illustration stacks a blue-light image over the device image, and the
 * overlay's opacity comes from a remembered State through getBlueLightAlpha and getFloatValue.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

@Composable
public fun DevicePlugInPlusScreen(
    onContinueClick: () -> Unit,
    onCloseButtonClick: () -> Unit,
    onWhereIsTheResetButtonClicked: () -> Unit,
    isReset: Boolean
) {
    // The state is created here but read only inside the illustration lambda, where it sets the
    // overlay alpha.
    val blueLightAlpha = BlueLightAlpha.rememberState()
    // These three are declared without initializers, so Kotlin's definite-assignment check makes
    // sure both branches below assign each of them exactly once.
    val headerRes: Int
    val descriptionRes: Int
    val secondaryButton: ButtonConfig
    if (isReset) {
        headerRes = R.string.device_upright_reset_header
        descriptionRes = R.string.device_upright_reset_description
        secondaryButton = ButtonConfig(
            text = StringResources3.stringResource(R.string.device_upright_where_is_reset_button_btn_text),
            onClick = onWhereIsTheResetButtonClicked,
            contentDescription = StringResources3.stringResource(R.string.cd_where_is_reset_button_btn)
        )
    } else {
        headerRes = R.string.device_plug_in_plus_header
        descriptionRes = R.string.device_plug_in_plus_description
        secondaryButton = ButtonConfig(
            text = StringResources3.stringResource(R.string.device_upright_breathing_blue_btn_text),
            onClick = onWhereIsTheResetButtonClicked,
            contentDescription = StringResources3.stringResource(R.string.cd_breathing_blue_button_btn)
        )
    }
    // The strings are resolved after the branch, so both cases share one lookup path.
    val header = StringResources3.stringResource(headerRes)
    val description = StringResources3.stringResource(descriptionRes)
    OneCoreVisualOnboardingScreenTemplate(
        onCloseClick = onCloseButtonClick,
        illustration = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppTheme.dimens().illustrationTopPadding()),
                contentAlignment = Alignment.Center
            ) {
                // This image is drawn first, so the blue-light image below paints over it. Both
                // images fill the width with the same content scale, so the two layers line up.
                Image(
                    painter = ImageResources.painterResource(DrawableIds.ic_diffuser_plus),
                    contentDescription = StringResources3.stringResource(R.string.cd_device_setup_dialog_plus_diffuser_image),
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScales.illustrationContentScale()
                )
                // Only this overlay takes the alpha, so the device image underneath stays fully
                // opaque.
                Image(
                    painter = ImageResources.painterResource(DrawableIds.ic_diffuser_plus_blue_light),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScales.illustrationContentScale(),
                    alpha = getBlueLightAlpha(blueLightAlpha)
                )
            }
        },
        title = header,
        description = description,
        primaryButton = {
            FilledButton(
                onClick = onContinueClick,
                content = DevicePlugInPlusSingletons.continueButton
            )
        },
        secondaryButton = {
            TextButton(
                onClick = secondaryButton.onClick,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // Held in a local so that the null check below smart-casts it. When the value
                    // is null, no explicit content description is set on this node.
                    val contentDescription = secondaryButton.contentDescription
                    if (contentDescription != null)
                        SemanticsHelper.setContentDescription(this, contentDescription)
                }
            ) {
                UnderlinedButtonTextNew(text = secondaryButton.text)
            }
        },
        illustrationScale = 0.8f,
        illustrationOffset = 0.23f
    )
}

/**
 * Unwraps the current value with !!, so a null value throws a NullPointerException. Any Number
 * subtype goes through toFloat; for example, an Int 1 becomes 1.0f.
 */
public fun getFloatValue(alpha: State<Number?>): Float = alpha.value!!.toFloat()

/**
 * Because it reads State.value during composition, the calling composable is recomposed whenever
 * the alpha state changes.
 */
public fun getBlueLightAlpha(blueLightAlpha: State<Number?>): Float = getFloatValue(blueLightAlpha)
