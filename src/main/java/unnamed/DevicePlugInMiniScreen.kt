/*
 * Renders a device plug-in onboarding step in one of two layouts, chosen by showReset. The public
 * composable passes every callback unchanged to a private content function. That function builds
 * an illustration and a continue button shared by both layouts, then picks the template, title,
 * description and underlined text action. In the reset layout the text action calls the
 * where-is-reset callback, and otherwise it calls the need-help callback, while back is wired in
 * both.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun DevicePlugInMiniScreen(
    onContinueButtonClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    onNeedHelpButtonClicked: () -> Unit,
    onWhereIsTheResetButtonClicked: () -> Unit,
    showReset: Boolean
) {
    DevicePlugInMiniContent(
        onContinueButtonClicked,
        onBackButtonClicked,
        onNeedHelpButtonClicked,
        onWhereIsTheResetButtonClicked,
        showReset
    )
}

@Composable
private fun DevicePlugInMiniContent(
    onContinueButtonClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    onNeedHelpButtonClicked: () -> Unit,
    onWhereIsTheResetButtonClicked: () -> Unit,
    showReset: Boolean
) {
    // Both lambdas are built before the branch, so whichever template runs shows the same
    // illustration and the same continue action.
    val illustration: @Composable () -> Unit = { MiniDiffuserIconContent() }
    val button: @Composable () -> Unit = {
        ContinueButton(onClick = onContinueButtonClicked) { ContinueButtonText() }
    }

    // True selects the standard template with reset texts, and false selects the close-button
    // template with the main texts and plugIn set to true.
    if (showReset) {
        val title = OnboardingStrings.device_upright_reset_header
        val description = OnboardingStrings.device_upright_reset_description
        // The resolved label becomes this inside run, so ButtonConfig takes the label as text and
        // a separate string resource as its accessibility description.
        val primaryAction = stringResource(OnboardingStrings.device_upright_where_is_reset_button_btn_text).run {
            val contentDescription = stringResource(OnboardingStrings.cd_where_is_reset_button_btn)
            ButtonConfig(
                text = this,
                onClick = onWhereIsTheResetButtonClicked,
                contentDescription = contentDescription,
            )
        }
        OneCoreVisualOnboardingScreenTemplate(
            onBackButtonClicked = onBackButtonClicked,
            illustrationContent = illustration,
            first = stringResource(title),
            second = stringResource(description),
            button = button,
            renderPrimaryActionButton = {
                TextButton(
                    onClick = primaryAction.onClick,
                    modifier = Modifier.semantics {
                        // The description is applied only when non-null, and a null value leaves
                        // the button's semantics untouched.
                        primaryAction.contentDescription?.let { contentDescription = it }
                    },
                ) {
                    UnderlinedButtonTextNew(buttonTxt = primaryAction.text)
                }
            }
        )
    } else {
        val title = OnboardingStrings.device_upright_main_header_v4
        val description = OnboardingStrings.device_upright_main_description_v4
        // Same label-plus-description pattern as the reset branch, but it wires the need-help
        // callback instead.
        val primaryAction = stringResource(com.daldevio.base.R.string.global_i_need_help).run {
            val contentDescription = stringResource(AccessibilityIdentifier.cd_global_i_need_help_btn)
            ButtonConfig(
                text = this,
                onClick = onNeedHelpButtonClicked,
                contentDescription = contentDescription,
            )
        }

        OneCoreVisualOnboardingScreenTemplateWithCloseButton(
            illustrationContent = illustration,
            first = stringResource(title),
            second = stringResource(description),
            button = button,
            renderPrimaryActionButton = {
                TextButton(
                    onClick = primaryAction.onClick,
                    modifier = Modifier.semantics {
                        // The same null check as in the reset layout keeps a missing description
                        // from overwriting the button's semantics.
                        primaryAction.contentDescription?.let { contentDescription = it }
                    },
                ) {
                    UnderlinedButtonTextNew(buttonTxt = primaryAction.text)
                }
            },
            plugIn = true,
            onBackButtonClicked = onBackButtonClicked,
        )
    }
}
