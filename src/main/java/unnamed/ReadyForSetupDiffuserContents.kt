/*
 * Builds the "ready for set-up" onboarding screen from one private composable that fills the
 * visual onboarding template, plus two public wrappers that pick the picture and its description.
 * The private composable always passes a continue button. It passes the different-diffuser button
 * only when that callback is non-null, and hands onCloseClicked to the template as onCloseClick,
 * null by default. The Plus wrapper gives no close action, while the wall diffuser wrapper wires
 * close to leaving onboarding.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.base.R

/**
 * "Ready for set-up" with the diffuser's picture, as ReadyForSetupMiniContent shows it for a Mini: continue, and choosing
 * another diffuser only when that action is given.
 */
@Composable
private fun ReadyForSetupDeviceContent(
    image: Int,
    imageDescription: String,
    onContinueClicked: () -> Unit,
    onDifferentDiffuserClicked: (() -> Unit)?,
    onBackClicked: () -> Unit,
    onCloseClicked: (() -> Unit)? = null,
) = OneCoreVisualOnboardingScreenTemplate(
    onBackButtonClicked = onBackClicked,
    illustrationContent = {
        Image(painter = painterResource(image), contentDescription = imageDescription, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
    },
    headerText = stringResource(R.string.device_ready_to_setup_header),
    bodyText = stringResource(R.string.device_ready_to_setup_body),
    primaryActionButtonContent = {
        val cd = stringResource(R.string.cd_continue_btn)
        FilledButton(onClick = onContinueClicked, modifier = Modifier.semantics { contentDescription = cd }, content = ReadyForSetupComposables.continueButtonContent)
    },
    secondaryActionButtonContent = onDifferentDiffuserClicked?.let { onClick ->
        {
            // Resolved inside the lambda, so the label is read only when the secondary button is
            // actually composed.
            val cd = stringResource(R.string.different_diffuser_btn)
            TextButton(onClick = onClick, modifier = Modifier.semantics { contentDescription = cd }, content = ReadyForSetupComposables.selectDiffuserButtonContent)
        }
    },
    onCloseClick = onCloseClicked,
)

/**
 * A Plus always uses the fixed plus picture. Its onFinishButtonClicked becomes the
 * different-diffuser action, so passing null drops that button, and the close action stays at its
 * null default.
 */
@Composable
fun ReadyForSetupPlusContent(
    onContinueButtonClicked: () -> Unit,
    onFinishButtonClicked: (() -> Unit)?,
    onBackButtonClicked: () -> Unit,
) = ReadyForSetupDeviceContent(
    R.drawable.ic_diffuser_plus,
    stringResource(R.string.cd_device_setup_dialog_plus_diffuser_image),
    onContinueButtonClicked,
    onFinishButtonClicked,
    onBackButtonClicked,
)

/** A wall diffuser (the given front picture); its close action leaves the onboarding. */
@Composable
fun ReadyForSetupDiffuserContent(
    onContinueClicked: () -> Unit,
    onFinishClicked: (() -> Unit)?,
    onBackPressed: () -> Unit,
    onLeaveOnboarding: () -> Unit,
    diffuserImage: Int = R.drawable.ic_diffuser_front_v4,
    deviceType: DiffuserModel = DiffuserModel.PURA_4,
) = ReadyForSetupDeviceContent(
    diffuserImage,
    stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
    onContinueClicked,
    onFinishClicked,
    onBackPressed,
    onLeaveOnboarding,
)
