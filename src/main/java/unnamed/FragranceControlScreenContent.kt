/*
 * Picks which bottom sheet, web view or conflict sheet to draw for the control screen from the
 * destination held in sheetTypeState. The class keeps no state of its own. It reads Compose State
 * holders supplied by its owner and writes back into three of them (sheetTypeState,
 * bayStatusMessage and flagState), so the next recomposition shows another sheet or message. User
 * actions go either to the view model (timer, power, analytics) or to the navigation callbacks
 * passed in by the caller. Sheets that describe a bay look up the bay chosen in selectedBayState
 * within bayFragranceMap and draw nothing when that lookup fails.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.featureflags.FeatureFlags
import kotlinx.coroutines.launch
import com.daldevio.designsystem.components.ScentNotesBottomSheetData as FragranceState

/**
 * Only sheetTypeState, bayStatusMessage and flagState are writable here. The other holders are
 * read only, so their values must be changed by whoever owns them.
 */
class FragranceControlScreenContent(
    private val viewModel: FragranceControlViewModel,
    private val onBackClick: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onSheetDismiss: () -> Unit,
    private val onSheetNavigate: (ControlDestination) -> Unit,
    private val onAwayModeEdit: (String, DiffuserModel?) -> Unit,
    private val sheetTypeState: MutableState<ControlDestination?>,
    private val baseUiState: State<BasePureControlScreen.BaseUiState>,
    private val selectedBayState: State<DiffuserBayType>,
    private val timerState: State<ConnectionState>,
    private val bayStatusMessage: MutableState<String?>,
    private val bayFragranceMap: State<Map<DiffuserBayType, BayFragranceInfo?>>,
    private val flagState: MutableState<Boolean>,
    private val onSelectedBayCallback: (DiffuserBayType) -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val conflictState: State<ScheduleChangeState>
) {
    @Composable
    fun renderContent() {
        // Reading the value inside the composable subscribes this content to it, so assigning
        // EDIT_AWAY_MODE further down recomposes straight into the away mode screen. A null
        // destination falls to the final else and draws nothing.
        val action = sheetTypeState.value
        when (action) {
            ControlDestination.TIMER -> {
                TimerBottomSheet(
                    timerState.value is ConnectionState.Connected,
                    baseUiState.value
                        .takeIf {
                            // The start and end pair reaches the timer sheet only when a fragrance
                            // is active on the bay that is selected. For example, if bay A is
                            // running while bay B is selected, takeIf yields null and the sheet
                            // gets no timer range.
                            it.activeState is FragranceActiveState && it.activeBay == selectedBayState.value
                        }?.timer?.let { it.startTime to it.endTime },
                    setTimer = { endTime ->
                        viewModel.startTimer(endTime, false)
                    },
                    turnOff = { viewModel.setPowerState(false) },
                    setNavigation = onBackClick
                )
            }
            ControlDestination.FRAGRANCE_FAQ -> {
                // Dismissing clears bayStatusMessage before going back, so a message stored by the
                // usage sheet is shown once and not again on a later visit.
                FragranceFaqBottomSheet(
                    message = bayStatusMessage.value,
                    logEvent = viewModel::logEvent,
                    onDismiss = {
                        bayStatusMessage.value = null
                        onBackClick()
                    }
                )
            }
            ControlDestination.FRAGRANCE_RUNTIME -> {
                // The return leaves renderContent early and emits nothing for this destination
                // when the selected bay has no key in the map or maps to null.
                val temp = bayFragranceMap.value[selectedBayState.value]
                    ?: return

                // The two sheets also differ in how they end. The usage sheet calls onDismiss, and
                // its no-longer-smell action first stores a message for the FAQ sheet. The runtime
                // sheet instead sets flagState to true on dismiss and routes no-longer-smell to
                // the feedback destination.
                if (FeatureFlags.Remote.isFueM3ChangesEnabled) {
                    FragranceUsageBottomSheet(
                        onDismiss = { onDismiss() },
                        setNavigation = onSheetDismiss,
                        onNoLongerSmell = {
                            bayStatusMessage.value = "Q4"
                            onDismiss()
                        },
                        fragranceUsageData = FragranceUsageData(
                            currentRuntime = temp.currentRuntime,
                            refillDate = temp.refillTimestamp,
                            diffuserType = DiffuserType.HOME
                        ),
                        logEvent = viewModel::logEvent
                    )
                } else {
                    // If the bay has no image, totalLifeHours falls back to 0.
                    FragranceRuntimeBottomSheet(
                        onDismiss = { flagState.value = true },
                        setNavigation = onSheetDismiss,
                        onNoLongerSmell = { onSheetNavigate(ControlDestination.NO_LONGER_SMELL_FRAGRANCE_FEEDBACK) },
                        fragranceRuntimeData = FragranceRuntimeData(
                            currentRuntime = temp.currentRuntime,
                            fragrance = stringResource(temp.fragranceIntensity.stringResId),
                            refillDate = temp.refillTimestamp,
                            diffuserType = DiffuserType.HOME
                        ),
                        totalLifeHours = temp.bayImage?.expectedLifeHours ?: 0
                    )
                }
            }
            // Both web view destinations take their URL from remote flag values at composition
            // time, and going back from either one uses onBackClick.
            ControlDestination.DIFFUSER_OFFLINE_TROUBLESHOOT -> {
                InAppWebView(
                    url = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline,
                    navigateUp = { onBackClick() },
                    userAgent = "ExampleAndroidApp/v2/3.11.9 (0)",
                    title = stringResource(R.string.title_faq)
                )
            }
            ControlDestination.LEARN_MORE_ABOUT_FRAGRANCES -> {
                InAppWebView(
                    url = FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes,
                    navigateUp = { onBackClick() },
                    userAgent = "ExampleAndroidApp/v2/3.11.9 (0)",
                    title = stringResource(MiniStrings.scent_notes_learn_about_scents_web_view_title)
                )
            }
            ControlDestination.NO_LONGER_SMELL_FRAGRANCE_FEEDBACK -> {
                // The event is logged before the sheet is dismissed, so the log call happens even
                // though the sheet is about to close.
                NoLongerSmellFragranceBottomSheet(
                    onBackToPage = {
                        viewModel.logNoFragranceSmelled()
                        onSheetDismiss()
                    }
                )
            }
            ControlDestination.DEFAULT_AND_SCHEDULE_CONTROLLER_CONFLICT -> {
                // Only the three conflict states below draw a sheet. Any other value of
                // conflictState leaves this destination blank.
                when (conflictState.value) {
                    ScheduleChangeState.AWAY_MODE_ACTIVE -> {
                        // On the primary action with the new away mode flag on, the sheet closes
                        // and the diffuser id and model are handed to the caller. With the flag
                        // off, the destination switches to EDIT_AWAY_MODE, which this same class
                        // draws.
                        alwaysOnAwayModeConflictSheet(onBackClick) {
                            if (FeatureFlags.Remote.isNewAwayModeEnabled) {
                                onBackClick()
                                onAwayModeEdit(viewModel.diffuserId, viewModel.getDiffuserModel())
                            } else {
                                sheetTypeState.value = ControlDestination.EDIT_AWAY_MODE
                            }
                        }
                    }
                    ScheduleChangeState.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE -> {
                        // Both always-on conflicts close the sheet first and then switch power on.
                        // Dismissing the sheet without pressing the primary button leaves power
                        // unchanged.
                        startAlwaysOnScheduleStopConflictSheet(
                            onBackClick = onBackClick,
                            onPrimaryButtonClick = {
                                onBackClick()
                                viewModel.setPowerState(true)
                            })
                    }
                    ScheduleChangeState.TURN_OFF_SCHEDULE -> {
                        stopScheduleConflictSheet(
                            onBackClick = onBackClick,
                            onPrimaryButtonClick = {
                                onBackClick()
                                viewModel.setPowerState(true)
                            })
                    }
                    else -> {}
                }
            }
            // The conflict details come only from an Error timer state. For any other state the
            // cast yields null and the elvis branch calls onBackClick. The let block returns Unit,
            // so the elvis never runs once the cast succeeds.
            ControlDestination.START_TIMER_CONFLICT -> {
                (timerState.value as? ConnectionState.Error)?.let {
                    when (it.title) {
                        ScheduleConflictType.RUNNING_SCHEDULE_CONFLICT -> {
                            timerRunningScheduleConflictBottomSheet(
                                timerState = timerState.value,
                                onBackClick = onBackClick,
                                onPrimaryButtonClick = {
                                    onBackClick()
                                    viewModel.startTimer(it.message, true)
                                }
                            )
                        }
                        ScheduleConflictType.FUTURE_SCHEDULE_CONFLICT -> {
                            timerFutureScheduleConflictBottomSheet(
                                timerState = timerState.value,
                                onBackClick = onBackClick,
                                onPrimaryButtonClick = {
                                    onBackClick()
                                    viewModel.startTimer(it.message, true)
                                }
                            )
                        }
                        ScheduleConflictType.AWAY_MODE_ACTIVE -> {
                            // This branch repeats the away mode handling of the schedule conflict
                            // above, and both branches depend on the same isNewAwayModeEnabled
                            // flag.
                            timerAwayModeConflictSheet(onBackClick) {
                                if (FeatureFlags.Remote.isNewAwayModeEnabled) {
                                    onBackClick()
                                    onAwayModeEdit(viewModel.diffuserId, viewModel.getDiffuserModel())
                                } else {
                                    sheetTypeState.value = ControlDestination.EDIT_AWAY_MODE
                                }
                            }
                        }
                    }
                } ?: onBackClick()
            }
            ControlDestination.EDIT_AWAY_MODE -> {
                // This destination is reached through the sheetTypeState assignments above when
                // the new away mode flag is off.
                AwayModeScreen(
                    diffuserId = viewModel.diffuserId,
                    onBackClick = onBackClick,
                    fromSchedulesScreen = true,
                    fromDeviceControlScreen = true
                )
            }
            ControlDestination.SCENT_NOTES -> {
                // Scent notes need the bay image itself, so a bay that has info but no image also
                // returns early here.
                val w = bayFragranceMap
                    .value[selectedBayState.value]?.bayImage
                    ?: return
                // An unknown fragrance shows the placeholder state. Otherwise a missing
                // description becomes an empty string.
                val fragranceState: FragranceState = if (w.isUnknownFragrance) {
                    FragranceState.UnknownFragrance
                } else {
                    FragranceState.Fragrance(
                        fragranceName = w.name,
                        description = w.description ?: "",
                        scentNotes = w.scentNotes,
                        scentTypes = w.scentTypes,
                    )
                }
                ScentNotesBottomSheet(
                    fragranceState = fragranceState,
                    navigateUp = onBackClick,
                    onLearnMoreAboutFragrancesClicked = {
                        viewModel.screenViewedEvent?.let {
                            viewModel.logAnalyticsEvent(LearnAboutScentNotesTapped(
                                screenViewedEvent = it,
                                id = w.name,
                                myScents = w.brand ?: ""
                            ))
                        }
                        onSheetNavigate(ControlDestination.LEARN_MORE_ABOUT_FRAGRANCES)
                    },
                    onDiffuserClicked = { onSelectedBayCallback(selectedBayState.value) },
                    onDismiss = onSheetDismiss,
                    onDeviceOffline = {
                        lifecycleOwner.lifecycleScope.launch {
                            onBackClick()
                            delayAction { onSheetNavigate(ControlDestination.DIFFUSER_OFFLINE_TROUBLESHOOT) }
                        }
                    }
                ) {
                    // The trailing lambda forwards any other analytics event raised by the sheet
                    // straight to the view model.
                    viewModel.logAnalyticsEvent(it)
                }
            }
            else -> {}
        }
    }
}
