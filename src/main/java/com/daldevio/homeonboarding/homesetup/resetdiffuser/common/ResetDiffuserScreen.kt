/*
 * Shows the diffuser reset instructions for one device and lets its primary button ask the view
 * model to unclaim that device. The layout is chosen from the setup flow's device type. While the
 * view model's UI state is InProgress, only a spinner is drawn. When the state becomes
 * DiffuserResetConfirmed, the screen calls onContinue and then the view model's resetState. If the
 * view model reports the device as unclaimed on first composition, a dialog is shown whose only
 * way out calls onDiffuserUnclaimed.
 */
package com.daldevio.homeonboarding.homesetup.resetdiffuser.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.analytics.FactoryResetDiffuserScreenEvent
import com.daldevio.base.analytics.FixMyDiffuserScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow

import org.koin.androidx.compose.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.homeonboarding.R
import unnamed.ResetDiffuserMiniContent
import unnamed.ResetDiffuserPlusContent
import unnamed.ResetDiffuserWallContent
import unnamed.resetButtonScreenPrimaryButtonDetails
import unnamed.resetButtonScreenSecondaryButtonDetails

@Composable
fun ResetDiffuserScreen(
    deviceId: String,
    isFactoryReset: Boolean,
    onContinue: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
    onBackClick: () -> Unit,
    onDiffuserUnclaimed: () -> Unit,
    model: ResetDiffuserViewModel = koinViewModel(),
) {
    (LocalHomeSetupFlow.current.toDiffuserSetupVersion()).let {
        // The analytics event type depends on isFactoryReset, and both event types carry the setup
        // version derived from the current home setup flow.
        AnalyticsScreenLog(
            screenEvent =
            if (isFactoryReset) FactoryResetDiffuserScreenEvent(it)
            else FixMyDiffuserScreenEvent(it),
            lifecycleOwner = LocalLifecycleOwner.current
        )
    }

    val diffuserModel = LocalHomeSetupFlow.current.deviceType

    val uiState = model.uiState.collectAsState()

    val isUnclaimedDialogShown = remember { mutableStateOf(false) }
    // Wrapping the callbacks in rememberUpdatedState lets the effect below call the caller's
    // latest lambdas without restarting when they change.
    val updatedOnContinue = rememberUpdatedState(onContinue)
    val updatedResetState = rememberUpdatedState(model::resetState)
    // This effect reruns whenever the state value changes. On confirmation it runs the navigation
    // callback first and resetState second.
    LaunchedEffect(uiState.value) {
        if (uiState.value is ResetDiffuserUiState.DiffuserResetConfirmed) {
            updatedOnContinue.value()
            updatedResetState.value()
        }
    }

    // Keyed on Unit, so isUnclaimed is read once, when the screen enters composition. Later
    // changes to it are not observed here.
    LaunchedEffect(Unit) {
        if (model.isUnclaimed) {
            isUnclaimedDialogShown.value = true
        }
    }

    // The system back gesture goes to the same onBackClick that the content's back button
    // receives.
    BackHandlerEffect { onBackClick() }

    PuraTheme {
        // Every state other than InProgress shows the reset content, so a confirmed state briefly
        // renders the content until the effect above runs.
        when (uiState.value) {
            is ResetDiffuserUiState.InProgress -> {
                ProgressPlaceholder(
                    sizeRes = R.dimen.progress_bar_size_xxsmall,
                    thicknessRes = R.dimen.progress_bar_thickness_medium
                )
            }

            else -> {
                // A null onSecondaryClick yields null details, so the content is given no
                // secondary button.
                val secondaryButtonDetails = onSecondaryClick?.let { onClick ->
                    resetButtonScreenSecondaryButtonDetails(onClick)
                }

                // PURA_PLUS and PURA_MINI each have their own layout. Any other device type falls
                // through to the wall content.
                when (diffuserModel) {
                    DiffuserModel.PURA_PLUS -> {
                        // The primary action is the same in all three branches: unclaim the device
                        // by deviceId, passing isFactoryReset through.
                        val primaryButtonDetails =
                            resetButtonScreenPrimaryButtonDetails({
                                model.unclaimDiffuser(
                                    deviceId,
                                    isFactoryReset
                                )
                            })
                        ResetDiffuserPlusContent(
                            isFactoryReset,
                            primaryButtonDetails,
                            secondaryButtonDetails,
                            onBackClick = onBackClick
                        )
                    }

                    DiffuserModel.PURA_MINI -> {
                        val primaryButtonDetails =
                            resetButtonScreenPrimaryButtonDetails({
                                model.unclaimDiffuser(
                                    deviceId,
                                    isFactoryReset
                                )
                            })
                        ResetDiffuserMiniContent(
                            isFactoryReset,
                            primaryButtonDetails,
                            secondaryButtonDetails,
                            onBackClick = onBackClick
                        )
                    }

                    else -> {
                        val primaryButtonDetails =
                            resetButtonScreenPrimaryButtonDetails({
                                model.unclaimDiffuser(
                                    deviceId,
                                    isFactoryReset
                                )
                            })
                        ResetDiffuserWallContent(
                            isFactoryReset,
                            primaryButtonDetails,
                            secondaryButtonDetails,
                            onBackClick = onBackClick
                        )
                    }
                }
            }
        }

        // messages
        ViewModelMessageHandler(model)
        // The dialog is placed after the content inside the theme. Its flag is never set back to
        // false here, so it stays up until the caller navigates away.
        if (isUnclaimedDialogShown.value) {
            DiffuserUnclaimedDialog {
                onDiffuserUnclaimed()
            }
        }
    }
}

@Composable
fun DiffuserUnclaimedDialog(
    onOkayClick: () -> Unit,
) {
    // Dismissing the dialog runs the same action as Okay. As a result, it cannot be closed without
    // onOkayClick running.
    PuraDialog(
        title = stringResource(R.string.reset_diffuser_unclaimed_title),
        body = stringResource(R.string.reset_diffuser_unclaimed_body),
        primaryButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_okay),
            action = onOkayClick
        ),
        secondaryButtonDetails = null,
        onDismissRequest = onOkayClick
    )
}

/**
 * Previews the unclaimed dialog with a no-op action.
 */
@Preview
@Composable
fun DiffuserUnclaimedDialogPreview() {
    PuraTheme {
        DiffuserUnclaimedDialog {}
    }
}
