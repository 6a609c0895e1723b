/*
 * Builds the onboarding step that asks the user to plug the diffuser into a wall outlet, showing
 * an illustration, a continue button and one underlined text link. The isResetFlow argument
 * chooses between two screen templates. The reset variant shows reset-specific texts and a link
 * asking where the reset button is. The normal variant shows the main texts, a visible close
 * button and a help link. The illustration and continue button are built once as composable
 * lambdas and handed to whichever template is chosen, and every user action is passed back to the
 * caller through its callbacks.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import com.daldevio.base.R
import com.daldevio.base.featureflags.FeatureFlags

/**
 * diffuserModel changes only the illustration, and only while the remote flag is on; it defaults
 * to PURA_4.
 */
@Composable
internal fun DevicePlugInWallScreen(
    onContinueClick: () -> Unit,
    onNeedHelpClick: () -> Unit,
    onCloseButtonClick: () -> Unit,
    onWhereIsTheResetButtonClick: () -> Unit,
    isResetFlow: Boolean,
    diffuserModel: DiffuserModel = DiffuserModel.PURA_4,
) {
    val plugInWallImage: @Composable () -> Unit = {
        if (FeatureFlags.Remote.shouldUseV4OnboardingForV2V3) {
            // With the flag on, a model-specific wall asset is animated; with it off, one fixed
            // animated drawable is shown for every model.
            DiffuserWallUprightAnimation(
                if (diffuserModel == DiffuserModel.PURA_3) {
                    IconDrawableIds.ic_wall_v3_diffuser_small
                } else {
                    IconDrawableIds.ic_wall_v4_diffuser_small
                },
            )
        } else {
            // The icon provider lambda is remembered, so the same instance is passed on every
            // recomposition.
            IconButtons(
                iconRes = remember { { DrawableIds2.ic_pura_upright_animated_v4 } },
                modifier = Modifier.fillMaxWidth().padding(AppTheme.colors.N0()),
                glideRequestType = CommonUiUtils.getGlideRequestType(),
                imageParams = ImageParams(
                    Alignment.Center,
                    stringResource(
                        id = ConnectBleLayoutIds.cd_device_setup_dialog_wall_diffuser_image,
                    ),
                    ContentScales.Fit,
                ),
            )
        }
    }

    // Both branches share this button, so continue always calls onContinueClick.
    val button: @Composable () -> Unit = {
        FilledButton(
            onClick = onContinueClick,
            content = DevicePlugInWallSingletons.buttonContent,
        )
    }

    if (isResetFlow) {
        val actionItem = ActionItem(
            text = stringResource(id = ConnectBleLayoutIds.device_upright_where_is_reset_button_btn_text),
            onClick = onWhereIsTheResetButtonClick,
            contentDescription =
            stringResource(id = ConnectBleLayoutIds.cd_where_is_reset_button_btn),
        )
        OneCoreVisualOnboardingScreenTemplate(
            illustration = plugInWallImage,
            title = stringResource(ConnectBleLayoutIds.device_upright_reset_header),
            description = stringResource(id = ConnectBleLayoutIds.device_upright_reset_description),
            button = button,
            onCloseButtonClick = onCloseButtonClick,
            textButton = {
                TextButton(
                    onClick = actionItem.onClick,
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        // The content description is set only when non-null; otherwise the node
                        // keeps its default semantics.
                        actionItem.contentDescription?.let { contentDescription = it }
                    },
                ) {
                    UnderlinedButtonTextNew(
                        actionItem.text,
                    )
                }
            },
        )
    } else {
        // Same link layout as the reset branch, but wired to onNeedHelpClick and the global help
        // strings.
        val actionItem = ActionItem(
            text = stringResource(id = R.string.global_i_need_help),
            onClick = onNeedHelpClick,
            contentDescription = stringResource(id = R.string.cd_global_i_need_help_btn),
        )
        OneCoreVisualOnboardingScreenTemplateWithCloseButton(
            closeButtonClick = onCloseButtonClick,
            illustration = plugInWallImage,
            title = stringResource(ConnectBleLayoutIds.device_upright_main_header_v4),
            description = stringResource(
                id = ConnectBleLayoutIds.device_upright_main_description_v4,
            ),
            button = button,
            textButton = {
                TextButton(
                    onClick = actionItem.onClick,
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        actionItem.contentDescription?.let { contentDescription = it }
                    },
                ) {
                    UnderlinedButtonTextNew(
                        actionItem.text,
                    )
                }
            },
            isCloseButtonVisible = true,
        )
    }
}
