/*
 * Renders the car diffuser's firmware-update screen. The view is chosen from the OTA status, the
 * BLE connection state and the screen state passed in by the caller. updateDiffuserInfoContent
 * picks one of four outcomes: a full-screen progress view, a loading placeholder, a connectivity
 * error dialog, or the regular info scaffold. For OTA error and success states it runs reset
 * callbacks and reports a result type through its function parameter, which
 * updateFirmwareResultSheet then shows as a sheet whose action retries the update.
 * OtaInProgressContent shows the remaining time either from a device-reported countdown or from an
 * estimate computed from progress and start time.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.util.fastRoundToInt
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.R
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import kotlin.math.min
import kotlin.reflect.KFunction0
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import androidx.compose.runtime.rememberUpdatedState
import dev.chrisbanes.haze.HazeState
import unnamed.DiffuserFirmwareUpdateResultBottomSheetContent


// Shows the firmware update result sheet while a result type is set.
@Composable
internal fun updateFirmwareResultSheet(
    sheetType: DiffuserUpdateResultBottomSheetType?,
    connectionState: BLEDeviceConnectivityState,
    checkForFirmwareUpdate: KFunction2<BLEDeviceConnectivityState.Connected, Boolean, Unit>,
    connect: KFunction1<String, Unit>,
    controller: CarDiffuserController,
    updateStartFirmwareUpdateState: KFunction1<Boolean, Unit>,
    updateScreenState: KFunction1<BLECarDiffuserScreenState, Unit>,
    hideSheet: () -> Unit,
) {
    // Nothing is composed while sheetType is null, so whether the sheet shows follows only whoever
    // sets and clears that value.
    sheetType?.let { type ->
        DiffuserFirmwareUpdateResultBottomSheetContent(type) {
            // Retry from the failed sheet: the sheet closes and the update check runs again on a
            // live connection; without one the diffuser is reconnected first.
            hideSheet()
            // The state goes back to Initial before the retry branches, the same state the OTA
            // error and success paths leave behind.
            updateScreenState(BLECarDiffuserScreenState.Initial)
            if (connectionState is BLEDeviceConnectivityState.Connected) {
                checkForFirmwareUpdate(connectionState, false)
            } else {
                // Without a live connection the update check is not called here; raising the start
                // flag before connect is the only record that this connection attempt is a retry.
                updateStartFirmwareUpdateState(true)
                connect(controller.diffuserMACAddress)
            }
        }
    }
}

/**
 * The branches are tested in a fixed order: reconnect cases first, then the screen state. This
 * means an OTAStatus.Reconnecting with an update in progress shows the progress view even when the
 * screen state is an error.
 */
@Composable
internal fun updateDiffuserInfoContent(
    model: DiffuserModel,
    function: (DiffuserUpdateResultBottomSheetType) -> Unit,
    controller: CarDiffuserController,
    networkStatusBarState: NetworkConnectivityStatusBarState,
    otaStatus: OTAStatus?,
    isFirmwareUpdateInProgress: MutableState<Boolean>,
    screenState: BLECarDiffuserScreenState?,
    otaProgress: Float,
    connectionState: BLEDeviceConnectivityState,
    updateStartFirmwareUpdateState: KFunction1<Boolean, Unit>,
    updateScreenState: KFunction1<BLECarDiffuserScreenState, Unit>,
    cancelOTAUpdateProcess: KFunction0<Unit>,
    updateIsShowFirmwareVersionUpToDateText: KFunction1<Boolean, Unit>,
    updateBanners: KFunction2<Boolean, DiffuserControlCarStatusBannersType, Unit>,
    details: DiffuserDetailsData,
    updateDetails: KFunction1<DiffuserDetailsData, Unit>,
    updateExecuteSetOTAModeCarPro: KFunction1<Pair<String, Boolean>, Unit>,
    buttonStatus: BLECarDiffuserConnectionButtonCarStatusType,
    clean: KFunction0<Unit>,
    onNavigateBack: () -> Unit,
    deleteFirmwareBinaryFile: KFunction0<Unit>,
    onDismissAndInvoke: () -> Unit,
    startUpdate: () -> Unit,
    isConnectedToNetwork: Boolean,
) {
    // The network status bar sits above every branch, including the progress view and the error
    // dialog.
    Column {
        NetworkConnectivityStatusBar(networkStatusBarState)
        // While the diffuser reconnects after an update, the progress view stays on screen.
        if (otaStatus is OTAStatus.Reconnect && isFirmwareUpdateInProgress.value
            && screenState !is BLECarDiffuserScreenState.OTAError
            && screenState !is BLECarDiffuserScreenState.BLEError
        ) {
            // Passing a null status and timestamp means OtaInProgressContent shows a
            // remaining-time text only when progress is exactly 1f, and then only the
            // less-than-a-minute text.
            OtaInProgressContent(otaProgress, model, null, null)
        } else if (otaStatus is OTAStatus.Reconnecting
            && (isFirmwareUpdateInProgress.value || screenState is BLECarDiffuserScreenState.Progress)
        ) {
            // Unlike the Reconnect case above, this one has no error-state exclusion; a Progress
            // screen state alone is enough to keep the progress view.
            OtaInProgressContent(otaProgress, model, null, null)
        } else {
            when (screenState) {
                is BLECarDiffuserScreenState.OTA -> {
                    // This is non-null only when the connection is Connected.Updating; any other
                    // connection state yields null here.
                    val updatingOtaStatus =
                        (connectionState as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus
                    // Progress counts as running if either the connection's own OTA status or the
                    // passed otaStatus reports it.
                    val isInProgress =
                        updatingOtaStatus is OTAStatus.Progress || otaStatus is OTAStatus.Progress
                    if (isInProgress) {
                        // The navigation bar appears above the progress view only while progress
                        // is reported, not during the checking or reconnecting cases.
                        TopNavigationBar()
                    }
                    var isCheckingForUpdate = false
                    // The screen state is read again here and may no longer be an OTA state.
                    try {
                        isCheckingForUpdate =
                            screenState.bleCarFirmwareState ==
                                BLECarFirmwareState.CHECKING_FOR_UPDATE
                    } catch (e: Exception) {
                    }
                    // If none of these conditions holds, this branch composes nothing below the
                    // status bar. For example, an OTA state that is not checking, with no progress
                    // and no reconnect, shows an empty body.
                    if (isInProgress || isCheckingForUpdate || updatingOtaStatus is OTAStatus.Reconnecting) {
                        // The countdown status comes from the connection, but the start timestamp
                        // comes only from the passed otaStatus. So a PURA_CAR_PRO estimate appears
                        // only when the passed otaStatus is Progress.
                        OtaInProgressContent(
                            otaProgress,
                            model,
                            updatingOtaStatus,
                            (otaStatus as? OTAStatus.Progress)?.startTimestamp,
                        )
                    }
                }

                is BLECarDiffuserScreenState.OTAError -> {
                    // On error, the failed sheet is requested first, then the start flag is
                    // cleared and the state reset to Initial, and the OTA process is cancelled
                    // last.
                    function(DiffuserUpdateResultBottomSheetType.UPDATE_FAILED)
                    updateStartFirmwareUpdateState(false)
                    updateScreenState(BLECarDiffuserScreenState.Initial)
                    cancelOTAUpdateProcess()
                }

                is BLECarDiffuserScreenState.OnBoardingComplete,
                BLECarDiffuserScreenState.OTAUpdateSuccessful -> {
                    // On success, the up-to-date text is enabled, the local update flag cleared
                    // and the update-available banner hidden. OnBoardingComplete is matched by
                    // type, while OTAUpdateSuccessful is matched by equality.
                    updateIsShowFirmwareVersionUpToDateText(true)
                    isFirmwareUpdateInProgress.value = false
                    updateBanners(
                        false, DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE
                    )
                    // The controller's details are copied with isConnected set to false; other
                    // fields keep their values.
                    controller.updateDiffuserDetailsDataNew { it.copy(isConnected = false) }
                    cancelOTAUpdateProcess()
                    updateScreenState(BLECarDiffuserScreenState.Initial)
                    // The OTA-mode pair is restored to the controller's initial value after the
                    // state reset, and the complete sheet is requested only after all resets.
                    updateExecuteSetOTAModeCarPro(controller.initialExecuteSetOTAModeCarPro)
                    function(DiffuserUpdateResultBottomSheetType.UPDATE_COMPLETE)
                }

                else -> {
                    // A Progress state shows the placeholder unless the button status is
                    // DISCONNECTED; in that case it falls through to the regular scaffold, because
                    // Progress is not a BLEError.
                    if (screenState is BLECarDiffuserScreenState.Progress
                        && buttonStatus != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
                    ) {
                        ProgressPlaceholderSmall(Modifier.fillMaxSize())
                    } else if (screenState is BLECarDiffuserScreenState.BLEError
                        && screenState.bleConnectivityErrorState !=
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    ) {
                        // Connection time-outs fall through to the regular screen instead of the error dialog.
                        Box(Modifier.fillMaxSize()) {
                            // The error kind is passed on so the dialog can vary by error;
                            // connection time-outs never reach this point.
                            val bleConnectivityErrorState =
                                screenState.bleConnectivityErrorState
                            // Only the primary button's action is set in these details; the other
                            // dialog actions arrive as the lambdas below.
                            val dialogDetails = BLEConnectivityErrorAlertDialogDetails(
                                alertDialogDetails = AlertDialogDetails(
                                    primaryButtonDetails = PrimaryButtonDetails(
                                        buttonDetails = ButtonDetails(
                                            action = {
                                                // Reset: the OTA process is cancelled and the controller cleared.
                                                cancelOTAUpdateProcess()
                                                clean()
                                            },
                                        ),
                                    ),
                                ),
                            )
                            // The three lambdas and the trailing false are passed by position, so
                            // their roles depend on CarDiffuserConnectivityErrorDialog's parameter
                            // order.
                            CarDiffuserConnectivityErrorDialog(
                                bleConnectivityErrorState,
                                {
                                    // Dismissed: the controller is cleared and the screen left.
                                    clean()
                                    // The controller is cleared before navigating back, so the
                                    // next screen does not see this screen's diffuser state.
                                    onNavigateBack()
                                },
                                {
                                    // A running update is abandoned (process cancelled, binary deleted), then the
                                    // controller is cleared and the screen goes back to its initial state.
                                    if (isFirmwareUpdateInProgress.value) {
                                        // The OTA process is cancelled before the binary is
                                        // deleted, and the local flag is cleared after both, so a
                                        // second press skips these steps.
                                        cancelOTAUpdateProcess()
                                        deleteFirmwareBinaryFile()
                                        isFirmwareUpdateInProgress.value = false
                                    }
                                    clean()
                                    // Once Initial is observed as the screen state, this error
                                    // branch is no longer chosen.
                                    updateScreenState(BLECarDiffuserScreenState.Initial)
                                },
                                { startUpdate() },
                                dialogDetails,
                                false,
                            )
                        }
                    } else {
                        // Screen analytics are logged only in this branch, so progress,
                        // placeholder and error views do not count as visits to the info screen.
                        AnalyticsScreenLog(CarSettings.DiffuserInfoScreen(), LocalLifecycleOwner.current)
                        // One remembered HazeState is handed to both the top bar and the body, so
                        // they share the same haze state across recompositions.
                        val backgroundBrush = remember { HazeState() }
                        // Callbacks and values are wrapped with rememberUpdatedState so the title
                        // bar and body read the latest ones through State. startUpdate fills two
                        // parameters of ContentBody.
                        Scaffold(
                            topBar = {
                                TitleBarContent(
                                    backgroundBrush,
                                    rememberUpdatedState(updateStartFirmwareUpdateState),
                                    rememberUpdatedState(updateIsShowFirmwareVersionUpToDateText),
                                    rememberUpdatedState(updateScreenState),
                                    onNavigateBack
                                )
                            },
                            containerColor = PuraTheme.colors.background,
                            content = { paddingValues ->
                                ContentBody(
                                    backgroundBrush,
                                    model,
                                    controller,
                                    rememberUpdatedState(details),
                                    startUpdate,
                                    startUpdate,
                                    rememberUpdatedState(otaStatus),
                                    rememberUpdatedState(connectionState),
                                    paddingValues,
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out a vertically centred block of title, description, progress bar and remaining time.
 * Which remaining-time text appears depends on the diffuser model and on which of otaStatus and
 * otaStartTimestamp are present.
 */
@Composable
fun OtaInProgressContent(
    otaUpdateProgress: Float,
    localCarControlFlowDiffuserType: DiffuserModel,
    otaStatus: OTAStatus?,
    otaStartTimestamp: Long?,
) {
    val combinedModifier = Modifier.fillMaxSize()

    ConstraintLayout(modifier = combinedModifier) {
        // Title, description, progress bar and remaining time stacked in one packed column
        val (title, description, progressBar, remainingTime) = createRefs()

        // Side guidelines at 15% from start and end
        val guidelineStart = createGuidelineFromStart(0.15f)
        val guidelineEnd = createGuidelineFromEnd(0.15f)

        // A packed chain keeps the four items together with no spread. Constraining the chain to
        // the parent's top and bottom centres the whole group vertically.
        val chain = createVerticalChain(
            title,
            description,
            progressBar,
            remainingTime,
            chainStyle = ChainStyle.Packed
        )
        constrain(chain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        // Title at center
        Text(
            text = stringResource(R.string.car_diffuser_firmware_update_title),
            style = PuraTheme.typography.headerSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(title) {
                    // Only the title is centred against the full parent width; the other three
                    // items are centred between the 15% guidelines.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_normal))
        )

        // Subtitle below title
        Text(
            text = stringResource(R.string.car_diffuser_firmware_update_description),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(description) {
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_56))
        )

        // Progress bar between the side guidelines
        LinearProgressIndicator(
            progress = { otaUpdateProgress },
            modifier = Modifier
                .constrainAs(progressBar) {
                    // Progress is given as a lambda, so it is read when the bar draws. An empty
                    // stop indicator and no gap leave a plain filled track.
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal)),
            color = colorResource(R.color.pura_black_filled),
            trackColor = colorResource(R.color.car_fw_update_progress_banner_track_color),
            strokeCap = StrokeCap.Butt,
            gapSize = PuraTheme.globalDimens.paddingNone,
            drawStopIndicator = {}
        )

        // Remaining time below the progress bar
        Box(
            modifier = Modifier
                .constrainAs(remainingTime) {
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .padding(top = dimensionResource(R.dimen.padding_normal)),
            contentAlignment = Alignment.Center
        ) {
            // PURA_CAR uses the device-reported duration: for example 2 minutes and 5 seconds
            // become 125 seconds. PURA_CAR_PRO estimates from the start time. Any other case shows
            // text only at exactly full progress with no status.
            if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR && otaStatus is OTAStatus.Progress) {
                // The minute and second components are combined into a count of seconds.
                otaStatus.estimatedTimeRemaining.toComponents { minutes, seconds, _ ->
                    showRemainingUpdateTime((minutes * 60 + seconds).toInt(), Modifier)
                }
            } else if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO && otaStartTimestamp != null) {
                // This estimate needs a timestamp, which the reconnect branches never pass, so
                // they never reach this path.
                showEstimatedRemainingTime(
                    otaUpdateProgress = otaUpdateProgress,
                    otaStartTimestamp = otaStartTimestamp,
                    modifier = Modifier
                )
            } else if (otaUpdateProgress == 1f && otaStatus == null) {
                Text(
                    text = stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute),
                    style = PuraTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                )
            }
        }
    }
}

/**
 * Estimates time left by projecting the elapsed time since the OTA start over the current
 * progress. The estimate is refreshed once a second in a coroutine and kept in remembered state
 * that survives progress changes.
 */
@Composable
private fun showEstimatedRemainingTime(
    otaUpdateProgress: Float,
    otaStartTimestamp: Long,
    modifier: Modifier
) {
    // Keyed on the start time only, so this restarts at 0 only when the start time changes.
    var estimatedRemainingTimeS by remember(
        otaStartTimestamp,
    ) { mutableIntStateOf(0) }
    // This holds epoch seconds as an Int and is set on the first tick. Zero means no tick has run
    // yet for this start timestamp.
    var firstRunTimestampS by remember(otaStartTimestamp) { mutableIntStateOf(0) }

    // Only start the ticker if progress is between 0% and 100%
    if (otaUpdateProgress in 0f..1f) {
        // Each progress change cancels and restarts the loop. Because the remembered values are
        // keyed only on the start timestamp, they carry across those restarts.
        LaunchedEffect(otaUpdateProgress, otaStartTimestamp) {
            val startTimestamp =
                if (otaStartTimestamp == 0L) System.currentTimeMillis() else otaStartTimestamp
            while (currentCoroutineContext().isActive) {
                val currentSecond = System.currentTimeMillis() / 1000
                if (firstRunTimestampS == 0) { // first run
                    firstRunTimestampS = currentSecond.toInt()
                }
                // This counts seconds since this composable's first tick, which is used only for
                // the 30-second wait below. The next line counts from the OTA start.
                val elapsedTimeS = currentSecond - firstRunTimestampS
                val elapsedTotalTimeS = currentSecond - (startTimestamp / 1000)
                val progress = otaUpdateProgress.toDouble()
                // For example, 60 s elapsed at progress 0.25 gives a total of 240 s and 180 s
                // remaining. At zero progress the total is infinite.
                val totalEstimatedTimeS =
                    if (progress > 0.0) elapsedTotalTimeS / progress else Double.POSITIVE_INFINITY
                val remainingTimeS = (totalEstimatedTimeS - elapsedTotalTimeS).fastRoundToInt()
                // The first estimate is taken as is. After that the shown value may drop at once but
                // rises by at most one second per tick, so a jump in the raw estimate climbs in
                // one-second steps.
                estimatedRemainingTimeS = if (estimatedRemainingTimeS == 0) remainingTimeS
                else min(remainingTimeS.toLong(), estimatedRemainingTimeS + 1L).toInt()

                // For example, when the raw estimate has fallen below 1 s and more than 30 s have
                // passed since the first tick, the loop stops. The last value is stored, and it
                // selects the less-than-a-minute text.
                if (remainingTimeS < 1 && elapsedTimeS > 30) { // 30s extra wait time
                    estimatedRemainingTimeS = remainingTimeS
                    break
                }
                // A one-second tick keeps the displayed seconds moving by roughly one per update.
                delay(1000)
            }
        }
    }

    // Negative progress shows the calculating text, and the ticker never runs for it. Below 1 s,
    // including the 0 before the first tick, the less-than-a-minute text shows. Otherwise the
    // value is split into minutes and seconds: 185 gives 3 and 5.
    val text = when {
        otaUpdateProgress < 0f -> stringResource(R.string.car_diffuser_firmware_update_remaining_time_calculating)
        estimatedRemainingTimeS < 1 -> stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute)
        else -> stringResource(
            R.string.car_diffuser_firmware_update_remaining_time,
            estimatedRemainingTimeS / 60, estimatedRemainingTimeS % 60
        )
    }

    Text(
        text = text,
        style = PuraTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}

/**
 * Builds the PURA_CAR countdown text from plural resources. For example, 125 seconds yields the
 * minute plural for 2, the "and" string, then the second plural for 5; 45 yields only the second
 * plural for 45.
 */
@Composable
private fun showRemainingUpdateTime(
    remainingTimeInSeconds: Int,
    modifier: Modifier
) {
    // Both plural strings are resolved on every call, even when the chosen branch uses only one or
    // neither.
    val minuteText =
        pluralStringResource(
            id = R.plurals.car_diffuser_firmware_update_remaining_minute,
            count = remainingTimeInSeconds / 60
        )

    val secondText =
        pluralStringResource(
            id = R.plurals.car_diffuser_firmware_update_remaining_second,
            count = remainingTimeInSeconds % 60
        )

    val text =
        when {
            remainingTimeInSeconds >= 60 ->
                "$minuteText ${stringResource(id = R.string.and)} $secondText"

            // Exactly 0 seconds shows the less-than-a-minute text; 1 to 59 seconds fall to the
            // seconds-only text.
            remainingTimeInSeconds == 0 -> {
                stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute)
            }

            else -> secondText
        }
    // The modifier is passed through as given; the caller supplies a bare Modifier.
    Text(
        text = text,
        style = PuraTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}
