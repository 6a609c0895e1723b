/*
 * Shows the diffuser reset step during home setup. It logs either a factory-reset or a
 * fix-my-diffuser screen event, picks a layout by the device model from HomeSetupStateHolder, and
 * drives the reset through ResetDiffuserViewModel. The primary button calls resetDiffuser. While
 * uiState is ResetLoading a spinner replaces the content, and on ResetCompleted the screen calls
 * onContinue and then resetState. On first composition, if the view model reports a factory reset
 * already done, an unclaimed dialog is shown whose Okay button calls onDiffuserUnclaimed.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.analytics.FactoryResetDiffuserScreenEvent
import com.daldevio.base.analytics.FixMyDiffuserScreenEvent
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import org.koin.androidx.compose.koinViewModel

/**
 * Single-button dialog: only Okay leads anywhere, since the back action passed is empty and there
 * is no secondary button.
 */
@Composable
fun DiffuserUnclaimedDialog(onOkayClick: () -> Unit) {
    DialogComponents.PuraDialog(
        title = stringResource(R.string.reset_diffuser_unclaimed_title),
        body = stringResource(R.string.reset_diffuser_unclaimed_body),
        primaryButton = ButtonConfig(
            text = stringResource(R.string.global_okay),
            onClick = onOkayClick
        ),
        secondaryButton = null,
        onBackAction = { }
    )
}

@Composable
fun ResetDiffuserScreen(
    deviceId: String,
    isFactoryReset: Boolean,
    onContinue: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
    onBackClick: () -> Unit,
    onDiffuserUnclaimed: () -> Unit,
    viewModel: ResetDiffuserViewModel = koinViewModel()
) {
    val setupVersion = HomeSetupStateHolder.current.toSetupVersion()
    AnalyticsScreenLog(
        event = if (isFactoryReset) {
            FactoryResetDiffuserScreenEvent(setupVersion)
        } else {
            FixMyDiffuserScreenEvent(setupVersion)
        },
        lifecycleOwner = LocalLifecycleOwner.current,
    )

    val diffuserModel = HomeSetupStateHolder.current.deviceModel
    val uiState by viewModel.uiState.collectAsState()

    // Set to true by the startup check below; nothing in this screen sets it back to false.
    var showUnclaimedDialog by remember { mutableStateOf(false) }
    
    // rememberUpdatedState lets the uiState-keyed effect call the newest onContinue and resetState
    // without restarting when those references change between recompositions.
    val currentOnContinue by rememberUpdatedState(onContinue)
    val currentResetToIdle by rememberUpdatedState(viewModel::resetState)

    // Restarts on each new uiState. On ResetCompleted it navigates on first, then resets the view
    // model state, so uiState leaves ResetCompleted rather than staying there.
    LaunchedEffect(uiState) {
        if (uiState is ResetDiffuserUiState.ResetCompleted) {
            currentOnContinue()
            currentResetToIdle()
        }
    }

    // Keyed on Unit, so the factory-reset check runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        if (viewModel.isFactoryResetDone()) {
            showUnclaimedDialog = true
        }
    }

    BackHandler { onBackClick() }

    PuraTheme.ProvidePuraTheme {
        // While loading, only the progress indicator is composed, so the reset buttons cannot be
        // pressed again mid-reset.
        if (uiState is ResetDiffuserUiState.ResetLoading) {
            ProgressPlaceholder(
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
        } else {
            // The same callback serves every layout, passing isFactoryReset through so the view
            // model chooses the reset kind.
            val onPrimaryClick = { viewModel.resetDiffuser(deviceId, isFactoryReset) }
            // The secondary button is built only when the caller supplies a handler; otherwise
            // each layout gets null.
            val secondaryDetails = if (onSecondaryClick != null) {
                resetButtonScreenSecondaryButtonDetails(
                    onClick = onSecondaryClick
                )
            } else null

            // PURA_PLUS and PURA_MINI have their own layouts; any other model value falls through
            // to the wall layout.
            when (diffuserModel) {
                DiffuserModel.PURA_PLUS -> {
                    val primaryDetails = resetButtonScreenPrimaryButtonDetails(
                        onClick = onPrimaryClick
                    )
                    ResetDiffuserPlusContent(
                        factoryReset = isFactoryReset,
                        primaryButtonDetails = primaryDetails,
                        secondaryButtonDetails = secondaryDetails,
                        onBackClick = onBackClick
                    )
                }
                DiffuserModel.PURA_MINI -> {
                    val primaryDetails = resetButtonScreenPrimaryButtonDetails(
                        onClick = onPrimaryClick
                    )
                    ResetDiffuserMiniContent(
                        isFactoryReset = isFactoryReset,
                        primaryButtonDetails = primaryDetails,
                        secondaryButtonDetails = secondaryDetails,
                        onBackClick = onBackClick
                    )
                }
                else -> {
                    val primaryDetails = resetButtonScreenPrimaryButtonDetails(
                        onClick = onPrimaryClick
                    )
                    ResetDiffuserWallContent(
                        isFactoryReset = isFactoryReset,
                        primaryButtonDetails = primaryDetails,
                        secondaryButtonDetails = secondaryDetails,
                        onBackClick = onBackClick
                    )
                }
            }
        }

        // Composed outside the loading branch, so it is present whether the spinner or the content
        // is showing.
        ViewModelMessageHandler(viewModel)

        // Can appear during loading or over the content, since it sits outside that branch.
        if (showUnclaimedDialog) {
            DiffuserUnclaimedDialog(onOkayClick = onDiffuserUnclaimed)
        }
    }
}
