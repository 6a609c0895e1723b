/*
 * Shows the diffuser update step of setup. It collects the OTA state from
 * DiffuserOtaUpdateViewModel and wraps the continue callbacks in one debouncer. It then logs an
 * analytics screen event and picks a screen from the current setup's deviceModel.
 * OtaUpdatePrimaryButton draws a ButtonConfig as a filled button with an accessibility
 * description. LearnMoreAboutUpdateButton opens UpdateNotificationInfoDialog, which logs its own
 * event and closes through its okay button or on dismiss.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.R
import com.daldevio.base.analytics.DiffuserUpdatingMoreInfoScreenEvent
import com.daldevio.base.analytics.DiffuserUpdatingScreenEvent
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
internal fun UpdateNotificationScreen(
    onContinueWithUpToDate: () -> Unit,
    onContinueWithOtaInProgress: () -> Unit,
    onBackClick: () -> Unit,
    diffuserOtaUpdateViewModel: DiffuserOtaUpdateViewModel,
) {
    // All three debounced wrappers below go through this same clickThrottle instance, created with
    // a 2500 ms window.
    val clickThrottle = rememberClickDebouncer(debounceMillis = 2500L)
    // Collection follows the lifecycle, so each new OTA state recomposes whichever model screen is
    // chosen below.
    val otaUpdateState by diffuserOtaUpdateViewModel.stateFlow.collectAsStateWithLifecycle()
    // Unlike the plain up-to-date wrapper, this one calls disposeTasks on the view model before
    // moving on. Only the first model case gets it.
    val onContinueWithOtaUpToDateDebounced = { clickThrottle.debounce {
            diffuserOtaUpdateViewModel.disposeTasks()
            onContinueWithUpToDate() }}
    val onContinueWithUpToDateDebounced = { clickThrottle.debounce(onContinueWithUpToDate) }
    val onContinueWithOtaInProgressDebounced =
        { clickThrottle.debounce(onContinueWithOtaInProgress) }

    // The setup read here drives both the analytics event fields and the deviceModel choice below.
    val setup = HomeSetupStateHolder.getState().current
    // The screen event is built from the setup's analytics flow and setup version, and is tied to
    // the current lifecycle owner.
    AnalyticsScreenLog(
        screenEvent = DiffuserUpdatingScreenEvent(setup.toAnalyticsFlow(), setup.toSetupVersion()),
        lifecycleOwner = LocalLifecycleOwner.current
    )

    // A system back press goes to the same onBackClick that each model screen receives.
    BackHandler(
        onBack = onBackClick
    )

    when (setup.deviceModel) {
        DiffuserModel.PURA_PLUS -> OtaUpdatePlusScreen(
            onContinueWithOtaUpToDate = onContinueWithOtaUpToDateDebounced,
            onContinueWithNotification = onContinueWithOtaInProgressDebounced,
            onBackClick = onBackClick,
            otaUpdateState = otaUpdateState
        )

        DiffuserModel.PURA_MINI -> OtaUpdateMiniScreen(
            onContinueWithUpToDate = onContinueWithUpToDateDebounced,
            onContinueWithOtaInProgress = onContinueWithOtaInProgressDebounced,
            onBackClick = onBackClick,
            otaUpdateState = otaUpdateState
        )

        // This case passes a specific front image. The else branch leaves imageRes to
        // OtaUpdateWallScreen's default and covers every other model.
        DiffuserModel.PURA_3 -> OtaUpdateWallScreen(
            onContinueWithUpToDate = onContinueWithUpToDateDebounced,
            onContinueWithOtaInProgress = onContinueWithOtaInProgressDebounced,
            onBackClick = onBackClick,
            imageRes = DrawableIds.ic_diffuser_front_v3,
            otaUpdateDefaultState = otaUpdateState
        )
        else -> OtaUpdateWallScreen(
            onContinueWithUpToDate = onContinueWithUpToDateDebounced,
            onContinueWithOtaInProgress = onContinueWithOtaInProgressDebounced,
            onBackClick = onBackClick,
            otaUpdateDefaultState = otaUpdateState
        )
    }
}

@Composable
internal fun OtaUpdatePrimaryButton(
    primaryButtonDetails: ButtonConfig,
    modifier: Modifier = Modifier,
) {
    FilledButton(
        onClick = primaryButtonDetails.onClick,
        modifier = modifier
            .semantics(mergeDescendants = false) {
                // When the config has no content description, screen readers fall back to the
                // visible button text.
                contentDescription = primaryButtonDetails.contentDescription ?: primaryButtonDetails.text
            }
    ) {
        ButtonText(text = primaryButtonDetails.text)
    }
}

@Composable
internal fun LearnMoreAboutUpdateButton(modifier: Modifier = Modifier) {
    // The flag is remembered, so the dialog stays open or closed across recompositions of this
    // button.
    var showInfoDialog by remember { mutableStateOf(false) }
    val clickable = stringResource(StringIds.cd_learn_more_btn)

    TextButton(
        onClick = { showInfoDialog = true },
        modifier = modifier.semantics(mergeDescendants = false) {
            contentDescription = clickable
        }
    ) {
        UnderlinedButtonTextNew(text = stringResource(id = R.string.global_learn_more_camelcase))
        // The dialog is emitted from inside the button content only while the flag is true.
        // Toggling therefore always closes it.
        if (showInfoDialog) {
            UpdateNotificationInfoDialog(
                onOkayClick = { showInfoDialog = !showInfoDialog }
            )
        }
    }
}

@Composable
internal fun UpdateNotificationInfoDialog(onOkayClick: () -> Unit) {
    val setup = HomeSetupStateHolder.getState().current
    // The more-info event is logged whenever the dialog enters composition, that is, each time it
    // opens.
    AnalyticsScreenLog(
        screenEvent = DiffuserUpdatingMoreInfoScreenEvent(setup.toAnalyticsFlow(), setup.toSetupVersion()),
        lifecycleOwner = LocalLifecycleOwner.current
    )
    // Dismissing outside the dialog runs the same callback as okay, so both paths clear the open
    // flag.
    PuraDialog(
        title = stringResource(R.string.diffuser_software_update_title),
        message = stringResource(R.string.diffuser_software_update_body),
        primaryButton = ButtonConfig(
            text = stringResource(R.string.global_okay),
            onClick = onOkayClick
        ),
        secondaryButton = null,
        onDismiss = onOkayClick,
        style = DialogStyle.Default
    )
}
