/*
 * Shows the change-Wi-Fi onboarding screen by filling a shared reset-button template with a
 * localized header, a description, three steps and one continue button, passing both callbacks
 * through unchanged.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

@Composable
fun ChangeWifiWallContent(
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit
) {
    ResetButtonScreenTemplateBody(
        paddingValues = ScreenTemplatePadding.default,
        header = stringResource(HomeOnboardingStrings.change_wifi_header),
        body = stringResource(HomeOnboardingStrings.change_wifi_description),
        steps = remember {
            // The list is built once under remember, so recomposition reuses it; it holds the same
            // kind of resource references passed to stringResource above, left unresolved here.
            mutableStateListOf(
                HomeOnboardingStrings.change_wifi_step_1,
                HomeOnboardingStrings.change_wifi_step_2,
                HomeOnboardingStrings.change_wifi_step_3
            )
        },
        buttonConfig = ButtonConfig(
            label = stringResource(R.string.global_continue),
            onClick = onContinueClick,
            contentDescription = stringResource(ContentDescriptionStrings.cd_global_btn_continue)
        ),
        secondaryButtonConfig = null,
        onTopBarClick = onBackClick,
        hasTitle = false,
        showBackButton = true
    )
}
