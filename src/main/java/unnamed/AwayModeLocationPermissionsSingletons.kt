/*
 * Keeps each lambda as one object property, so every read returns the same instance. Three render
 * dialog bodies with empty dismiss, primary-click and analytics callbacks; the rest are
 * FilledButtonScope label lambdas turning string resources or getPrimaryButtonText into button
 * text.
 */
package unnamed

import androidx.compose.runtime.Composable

// Capture-free composable lambdas shared by the away mode location permission screens.
internal object AwayModeLocationPermissionsSingletons {
    /**
     * Despite its name, this renders Rationale2Content, and any clicks or analytics events passed
     * to it go nowhere.
     */
    val deniedPermissionsDialogContent: @Composable () -> Unit = {
        Rationale2Content(
            onDismiss = {},
            primaryButtonOnClick = {},
            onAnalyticsEvent = {}
        )
    }

    val rationaleDialogContent: @Composable () -> Unit = {
        RationaleContent(
            onDismiss = {},
            primaryButtonOnClick = {},
            onAnalyticsEvent = {}
        )
    }

    /**
     * Renders DisabledContent with the same empty callbacks as the two dialog bodies above.
     */
    val permissionsSettingsDialogContent: @Composable () -> Unit = {
        DisabledContent(
            onDismiss = {},
            primaryButtonOnClick = {},
            onAnalyticsEvent = {}
        )
    }

    val goToSettingsButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(text = stringResource(AwayModeStringIds.away_mode_location_permission_disabled_go_to_settings))
    }

    val rationaleSettingsButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(text = stringResource(AwayModeStringIds.away_mode_location_permission_rationale2_update_settings_btn))
    }

    /**
     * Text comes from getPrimaryButtonText rather than a fixed resource, so the label shows
     * whatever that function returns.
     */
    val filledButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(text = getPrimaryButtonText())
    }

    /**
     * This and the next two labels render the same help center string underlined and differ only
     * by name.
     */
    val disabledHelpCenterButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(AwayModeStringIds.away_mode_location_permission_help_center_btn)
        )
    }

    val rationaleHelpCenterTextButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(AwayModeStringIds.away_mode_location_permission_help_center_btn)
        )
    }

    val permissionsHelpCenterButtonLabel: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(AwayModeStringIds.away_mode_location_permission_help_center_btn)
        )
    }
}
