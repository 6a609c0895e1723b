/*
 * Lays out the immersive home diffuser control screen as a modal bottom sheet layout and decides
 * which bottom sheet to draw from a sheet-type state. HomeDiffuserControlScreenContent hosts the
 * body and content slots and draws the runtime key dialog above them. HomeDiffuserControlSheets
 * switches on the current FragranceControlSheetType and sends each sheet's taps either to
 * FragranceControlViewModel calls or to a callback that requests another sheet type. The helpers
 * below each handle one tap: showing a new sheet type through a show callback, hiding the sheet
 * before a view model call, or running sheet animations in a coroutine scope. The caller owns the
 * shared MutableState holders, such as the current sheet type, the FAQ query and the dialog flags,
 * and these functions only read or write them.
 */
package com.daldevio.devicecontrol.immersive

// Another generation of the immersive control screen, moved out of HomeDiffuserControlScreenKt.kt with its lines
// unchanged: the older HomeDiffuserControlScreenContent (another parameter set; calls HomeDiffuserControlBody /
// HomeDiffuserSheetContent, declared nowhere), its sheet host HomeDiffuserControlSheets (sheet types, EasyReplenish
// contents and view model calls that exist nowhere) and their helpers. Nothing calls them; the screen now uses the
// standard screen's sheet host (diffusercontrol recomposeSheetContent).


import androidx.compose.animation.core.tween
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.rememberZoomOverlayState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.immersive.banners.ImmersiveControlAppInfoBanner
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DiffusionModeViewModelStore
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalHostLifecycleOwner
import unnamed.LocalScreenEnvironment
import androidx.activity.compose.BackHandler as SystemBackHandler
import unnamed.diffuserControlActionHandler
import unnamed.uiStateBannerKey
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialogImmersive
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import unnamed.ControlScreenLifecycle
import unnamed.DeviceOnOffSource
import unnamed.SelectedDiffuser
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.utility.InfoMessageBottomSheet
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import unnamed.AlwaysOnAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.FragranceFAQBottomSheet
import unnamed.FragranceUsageBottomSheet
import unnamed.StartAlwaysOnScheduleStopConflictSheet
import unnamed.StopScheduleConflictSheet
import unnamed.TimerAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType
import unnamed.TimerFutureScheduleConflictBottomSheet
import unnamed.TimerRunningScheduleConflictBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.rememberBayFragranceRuntimeBundle
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import unnamed.TimerBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.AnalyticsTracker
import unnamed.BayFragrance
import unnamed.DiffuserControlEntryPoint
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlScreenUiState.FragranceControlUiData as DiffuserControlState
import com.daldevio.base.R.string as FragranceStrings
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as HelpStrings
import unnamed.bayFragrances
import unnamed.bayFragrancesByBay
import com.daldevio.base.utility.isHomeModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.daldevio.base.utility.format
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import org.koin.compose.currentKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel
import androidx.activity.compose.BackHandler as BackPressHandler
import com.daldevio.base.utility.isCar
import com.daldevio.base.R.string as DiffuserStatusStringRes
import unnamed.DiffuserTypeResolver
import unnamed.ProductDetailData
import java.time.LocalDateTime
import android.content.Context
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ReplaceFragranceButtonTapped
import com.daldevio.base.utility.shareFragrance
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionReceiver
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlinx.coroutines.CoroutineScope
import unnamed.ImmersiveUiState
import unnamed.ProductDetail
import unnamed.PurchaseSelection

/**
 * Builds the screen from caller-owned state holders. Sheet gestures depend on both screenIsActive
 * and the lock flag. The scrim and full-screen mode come directly from the two Boolean flags. The
 * runtime key dialog's visibility comes from showRuntimeKeyDialog, so any holder of that state can
 * open or close it.
 */
@Composable
private fun HomeDiffuserControlScreenContent(
    screenIsActive: Boolean,
    sheetState: ModalBottomSheetStateWrapper,
    viewModel: FragranceControlViewModel,
    zoomState: ZoomOverlayState,
    onBackClick: () -> Unit,
    onMenuMoreClick: (Any?) -> Unit,
    sheetFullyOpenToBottomSheet: Boolean,
    bottomSheetChangedToVisible: Boolean,
    isSheetLocked: MutableState<Boolean>,
    sheetContentHomeDiffuser: State<*>,
    deviceOnOff: DeviceOnOffSource,
    lifecycle: ControlScreenLifecycle,
    diffuserEvent: (Any?, Any?) -> Unit,
    onSheetDismiss: (Any?) -> Unit,
    pendingSheetContent: MutableState<*>,
    isReadOnly: State<*>,
    showRetry: State<*>,
    selectedModel: State<SelectedDiffuser>,
    dialogRuntimePickerOpen: MutableState<Boolean>,
    onHandleEvent: () -> Unit,
    actionHandler: DiffuserControlActionHandler,
    showRuntimeKeyDialog: MutableState<Boolean>,
    onDiffuserAction: (Any?) -> Unit,
    activeDiffuser: State<*>,
    diffuserModel: DiffuserModel,
    currentDiffuser: MutableState<*>,
    sheetUiState: State<*>
) {
    // Sheet gestures only while the screen is active and the sheet is not locked
    val modalSheetEnabled = screenIsActive && !isSheetLocked.value
    // The dismiss lambda is rebuilt only when one of the four keys changes, so the layout gets the
    // same instance across recompositions. pendingSheetContent is not a key, so the lambda keeps
    // the holder captured when those keys last changed.
    val onSheetDismissRequestCallback = remember(viewModel, zoomState, onBackClick, onMenuMoreClick) { { onSheetDismissRequest(viewModel, zoomState, onBackClick, onMenuMoreClick, pendingSheetContent) } }
    // HomeDiffuserControlBody goes into the sheetContent slot and HomeDiffuserSheetContent into
    // the trailing content slot. Both receive the same view model, zoom state and action handler,
    // so sheet and screen act on one shared set of state.
    ModalBottomSheetLayout(
        sheetContent = { HomeDiffuserControlBody(sheetContentHomeDiffuser, viewModel, deviceOnOff, lifecycle, onBackClick, diffuserEvent, onSheetDismiss, pendingSheetContent, isReadOnly, showRetry, selectedModel, dialogRuntimePickerOpen, onHandleEvent, actionHandler, showRuntimeKeyDialog, onMenuMoreClick, onDiffuserAction, activeDiffuser, zoomState, diffuserModel, isSheetLocked) },
        sheetState = sheetState,
        onDismissRequest = onSheetDismissRequestCallback,
        isScrimEnabled = sheetFullyOpenToBottomSheet,
        isFullScreen = bottomSheetChangedToVisible,
        isSheetGesturesEnabled = modalSheetEnabled
    ) { HomeDiffuserSheetContent(actionHandler, zoomState, viewModel, onDiffuserAction, deviceOnOff, selectedModel, showRetry, isReadOnly, currentDiffuser, onMenuMoreClick, sheetUiState) }

    // The dialog is emitted after the layout, so it is composed above it. Its dismiss callback
    // sets the flag back to false, and the next recomposition removes the dialog.
    if (showRuntimeKeyDialog.value) {
        // The dialog type is fixed to HOME. The model is read from the current selectedModel value
        // each time this recomposes.
        FragranceRuntimeKeyDialogImmersive(diffuserType = DiffuserType.HOME, diffuserModel = selectedModel.value.diffuserModel()) { showRuntimeKeyDialog.value = false }
    }
}

/**
 * Draws the sheet matching sheetTypeState.value. A type with no branch here, or a null value,
 * draws nothing. sheetTypeState.value is a property of a state holder, so Kotlin cannot smart-cast
 * it after an is check. Branches that need a subtype's fields therefore re-read it with as? and
 * draw nothing if the cast fails.
 */
@Composable
private fun HomeDiffuserControlSheets(
    timerRequestState: State<TimerRequestState>,
    model: FragranceControlViewModel,
    entryPoint: DiffuserControlEntryPoint,
    analyticsTracker: AnalyticsTracker,
    onDismiss: () -> Unit,
    onAwayModeChange: (Any?, Any?) -> Unit,
    onSheetRequested: (FragranceControlSheetType) -> Unit,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    autoAlternateState: State<AutoAlternateFragrances>,
    selectedBayState: State<DiffuserBayType>,
    diffuserState: State<DiffuserControlState>,
    faqQueryState: MutableState<String>,
    onCloseUsageSheet: () -> Unit,
    handler: DiffuserControlActionHandler,
    runtimeInfoState: MutableState<Boolean>,
    onSwapFragrance: (BayFragrance) -> Unit,
    onLearnMore: (DiffuserBayType) -> Unit,
    promptTypeState: State<FragranceControlPromptType?>,
    zoomOverlayState: ZoomOverlayState,
    diffuserModel: DiffuserModel,
    onboardingState: MutableState<Boolean>,
) {
    when (sheetTypeState.value) {
        // The timer sheet shows the current range only when the diffuser's active controller is a
        // timer and that timer applies to the selected bay.
        FragranceControlSheetType.Timer -> {
            // While a multi-bay oscillation is driven by the timer, the timer belongs to the bay
            // that is diffusing; otherwise it belongs to the diffuser's active bay.
            val timerAppliesToBay =
                if (autoAlternateState.value.isDiffuserDiffusionModeOscillationMultiBay() &&
                    autoAlternateState.value.diffuserOscillation?.state?.controllingFeature == "timer"
                ) {
                    // Example: a multi-bay oscillation driven by "timer" is diffusing bay index 1.
                    // If the selected bay's bayIndex is 1, the timer applies. If it is 2, it does
                    // not, and timerRange below becomes null.
                    autoAlternateState.value.getCurrentlyDiffusingBayIndex() ==
                        selectedBayState.value.bayIndex
                } else {
                    // Without a timer-driven oscillation, the timer applies only when the selected
                    // bay equals the diffuser's active bay.
                    diffuserState.value.activeBay == selectedBayState.value
                }
            // Result is a Pair of the timer's start and end times, or null when the controller is
            // not a TimerController, the timer does not apply to this bay, or the timer itself is
            // null.
            val timerRange = diffuserState.value
                .takeIf { it.activeController is TimerController && timerAppliesToBay }
                ?.timer
                ?.let { it.startTime to it.endTime }
            // Keyed on the Pair, so the view model is told again only when the start or end time
            // changes (Pair compares by value). The effect also runs on first entry into this
            // branch.
            LaunchedEffect(timerRange) {
                model.onTimerRangeChanged(readTimerRequestState(timerRequestState))
            }
            // The event is built from the entry point through the mapper. The same instance is
            // logged here and passed to the cancel handler below, so both refer to one screen
            // event.
            val timerScreenEvent = TimerScreenEvent(DiffuserControlEntryPoint.Mapper.toEventSource(entryPoint))
            AnalyticsScreenLog(timerScreenEvent, analyticsTracker)
            // Arguments in order: a loading flag read from the request state, the range (possibly
            // null), a duration callback that calls onChangeTimer with false, a cancel callback,
            // and the dismiss callback.
            TimerBottomSheet(
                readTimerRequestState(timerRequestState) is TimerRequestState.Loading,
                timerRange,
                { duration: Long -> changeTimer(model, duration) },
                { onTimerCancelled(model, timerScreenEvent) },
                onDismiss,
            )
        }

        FragranceControlSheetType.FragranceFaq -> {
            // The FAQ query text lives in caller state, edits go to the view model, and closing
            // the sheet passes that state holder to dismissFaqSheet together with onDismiss.
            FragranceFAQBottomSheet(
                faqQueryState.value,
                model::onFaqQueryChanged,
                { dismissFaqSheet(onDismiss, faqQueryState) },
            )
        }

        is FragranceControlSheetType.FragranceUsage -> {
            // Re-read and cast so isInitiallyExpanded is reachable. If the state changed between
            // the is check and this read, the cast yields null and nothing is drawn.
            val usageSheet = sheetTypeState.value as? FragranceControlSheetType.FragranceUsage
            if (usageSheet != null) {
                // The bundle is built from bay fragrances grouped by bay and the selected bay. The
                // diffuser type is HOME when the model is a home model and CAR otherwise. Requests
                // for other sheets go through onSheetRequested.
                val runtimeBundle = rememberBayFragranceRuntimeBundle(
                    bayFragrancesByBay(diffuserState.value),
                    selectedBayState.value,
                    if (diffuserState.value.model.isHomeModel()) DiffuserType.HOME else DiffuserType.CAR,
                    onSheetRequested,
                )
                // With no bundle for the selected bay, the sheet is closed and the whole
                // composable returns, so nothing else in this call is drawn.
                if (runtimeBundle == null) {
                    onDismiss()
                    return
                }
                // The usage sheet is chosen only when the remote flag is on and the fragrance
                // reports a remaining percentage. Example: flag on but percentageRemaining null,
                // so the runtime sheet in the else branch is used instead.
                if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled() &&
                    runtimeBundle.fragrance.percentageRemaining != null
                ) {
                    // Only the model's name is passed to the usage sheet, not the model itself.
                    val diffuserModelName = diffuserState.value.model.name
                    val runtimeData = runtimeBundle.runtimeData
                    // This sheet closes through a slide-down modifier bound to onDismiss and
                    // through onCloseUsageSheet. Its info tap goes to the action handler.
                    FragranceUsageBottomSheet(
                        Modifier.smoothSlideDownToClose(onDismiss),
                        onCloseUsageSheet,
                        { onUsageInfoTapped(handler) },
                        diffuserModelName,
                        runtimeData,
                        model::onFragranceUsageAction,
                        usageSheet.isInitiallyExpanded,
                        runtimeBundle.callbacks.onShopTapped,
                        runtimeBundle.callbacks.onIntensityChanged,
                        runtimeBundle.callbacks.onScheduleEdited,
                        runtimeBundle.callbacks.onRuntimeAdjusted,
                        runtimeBundle.callbacks.onRuntimeSelected,
                        runtimeBundle.callbacks.onBayRuntimeChanged,
                        runtimeBundle.callbacks.onSheetAction,
                    )
                } else {
                    // The runtime sheet uses a plain Modifier with no slide-down close. onDismiss
                    // is passed as a direct argument instead. Its two info lambdas update
                    // runtimeInfoState and notify the action handler.
                    FragranceRuntimeBottomSheet(
                        Modifier,
                        { showRuntimeInfo(runtimeInfoState) },
                        { onRuntimeInfoTapped(handler) },
                        runtimeBundle.runtimeData,
                        runtimeBundle.fragrance.runtimeInfo,
                        runtimeBundle.callbacks.onShopTapped,
                        runtimeBundle.callbacks.onIntensityChanged,
                        runtimeBundle.callbacks.onScheduleEdited,
                        runtimeBundle.callbacks.onRuntimeAdjusted,
                        onDismiss,
                        runtimeBundle.callbacks.onRuntimeSelected,
                        runtimeBundle.callbacks.onBayRuntimeChanged,
                        runtimeBundle.callbacks.onSheetAction,
                        usageSheet.isInitiallyExpanded,
                    )
                }
            }
        }

        FragranceControlSheetType.DiffuserOfflineTroubleshoot -> {
            // The help article URL comes from remote configuration under the home diffuser
            // section, so it can change without a code change.
            val deviceOfflineUrl = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline
            val title = stringResource(HelpStrings.title_faq)
            InAppWebView(deviceOfflineUrl, onDismiss, WebViewConfig.customUserAgent, title)
        }

        FragranceControlSheetType.AutoAlternateFragrancesInformation -> {
            // Takes no arguments, so no dismiss callback is wired from this host.
            AutoAlternateFragrancesInfoSheet()
        }

        FragranceControlSheetType.ScentNotes -> {
            // Takes the first bay fragrance whose bay equals the selected bay. If none matches,
            // the branch draws nothing while the sheet type stays ScentNotes.
            val bayFragrance = bayFragrances(diffuserState.value).firstOrNull {
                it.bay == selectedBayState.value
            }
            if (bayFragrance != null) {
                // An unrecognised fragrance gets the UnknownFragrance placeholder with no fields.
                // A known one carries name, image, the three note tiers and description in that
                // order.
                val scentNotesData = if (!bayFragrance.isKnownFragrance) {
                    ScentNotesBottomSheetData.UnknownFragrance
                } else {
                    ScentNotesBottomSheetData.Fragrance(
                        bayFragrance.name,
                        bayFragrance.imageUrl,
                        bayFragrance.topNotes,
                        bayFragrance.middleNotes,
                        bayFragrance.baseNotes,
                        bayFragrance.description,
                    )
                }
                // Swap and learn-more taps go through helpers that receive the matched bay
                // fragrance and the selected bay state. A tap on a single note goes straight to
                // the view model.
                ScentNotesBottomSheet(
                    scentNotesData,
                    onDismiss,
                    { onScentNotesSwapTapped(model, onSwapFragrance, bayFragrance) },
                    { onScentNotesLearnMoreTapped(onLearnMore, selectedBayState) },
                    model::onScentNoteSelected,
                )
            }
        }

        FragranceControlSheetType.LearnMoreAboutFragrances -> {
            // This URL also comes from remote configuration, under the education section rather
            // than the diffuser section.
            val learnAboutScentsNotesUrl =
                FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes
            val title = stringResource(FragranceStrings.scent_notes_learn_about_scents_web_view_title)
            InAppWebView(learnAboutScentsNotesUrl, onDismiss, WebViewConfig.customUserAgent, title)
        }

        FragranceControlSheetType.DefaultAndScheduleControllerConflict -> {
            // The prompt type picks which conflict sheet appears. Any other prompt value,
            // including null, draws nothing while the sheet type stays set.
            when (promptTypeState.value) {
                FragranceControlPromptType.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE -> {
                    // Confirming receives both onDismiss and the view model, so the confirm
                    // handler can close the sheet and act in one step.
                    StartAlwaysOnScheduleStopConflictSheet(
                        onDismiss,
                        { confirmStartAlwaysOnConflict(onDismiss, model) },
                    )
                }

                FragranceControlPromptType.TURN_OFF_SCHEDULE -> {
                    // Same pattern as the always-on conflict: cancel is plain onDismiss, and
                    // confirm hands dismiss and view model to its handler.
                    StopScheduleConflictSheet(
                        onDismiss,
                        { confirmStopScheduleConflict(onDismiss, model) },
                    )
                }

                FragranceControlPromptType.AWAY_MODE_ACTIVE -> {
                    // This conflict also gets onAwayModeChange, so confirming can change away mode
                    // as well as the view model state.
                    AlwaysOnAwayModeConflictSheet(
                        onDismiss,
                        { confirmAlwaysOnAwayModeConflict(onDismiss, onAwayModeChange, model) },
                    )
                }

                else -> Unit
            }
        }

        FragranceControlSheetType.StartTimerConflict -> {
            // Reading the state once into a local lets the Conflict branch smart-cast it. The
            // confirm lambdas then capture a value already known to be a Conflict.
            val requestState = readTimerRequestState(timerRequestState)
            when (requestState) {
                is TimerRequestState.Conflict -> {
                    // The conflict type chooses the sheet. Running and future schedule conflicts
                    // both end in onChangeTimer with the stored duration and true. The away-mode
                    // conflict goes through its own handler instead.
                    when (requestState.conflictType) {
                        TimerConflictType.RUNNING_SCHEDULE_CONFLICT -> {
                            // The sheet itself receives timerRequestState.value directly. The
                            // confirm lambda uses the captured Conflict so its cast in
                            // confirmTimerConflict holds.
                            TimerRunningScheduleConflictBottomSheet(
                                timerRequestState.value,
                                onDismiss,
                                { confirmTimerConflict(onDismiss, model, requestState) },
                            )
                        }

                        TimerConflictType.FUTURE_SCHEDULE_CONFLICT -> {
                            // overrideTimerConflict performs the same steps as
                            // confirmTimerConflict: hide, then change the timer with the stored
                            // duration and true.
                            TimerFutureScheduleConflictBottomSheet(
                                timerRequestState.value,
                                onDismiss,
                                { overrideTimerConflict(onDismiss, model, requestState) },
                            )
                        }

                        TimerConflictType.AWAY_MODE_ACTIVE -> {
                            TimerAwayModeConflictSheet(
                                onDismiss,
                                { confirmTimerAwayModeConflict(onDismiss, onAwayModeChange, model) },
                            )
                        }
                    }
                }

                is TimerRequestState.Loading -> {
                    // While the request is pending, an empty Box fills 40% of the available width
                    // and height, so the sheet has an area to show.
                    Box(Modifier.fillMaxSize(0.4f))
                }

                else -> {
                    // Any state other than Conflict or Loading calls onDismiss during composition,
                    // closing the sheet instead of showing an empty conflict view.
                    onDismiss()
                }
            }
        }

        is FragranceControlSheetType.FragranceReplenish -> {
            // Re-read and cast so the replenish sheet's own data can be passed on.
            val replenishSheet = sheetTypeState.value as? FragranceControlSheetType.FragranceReplenish
            if (replenishSheet != null) {
                // The zoom overlay's extra info wins only when the overlay is expanded and that
                // info is present. Otherwise the selected bay's fragrance name is used, or an
                // empty string. Example: overlay collapsed and the selected bay has a fragrance
                // named A, so fragranceInfo is A.
                val fragranceInfo =
                    if (zoomOverlayState.isExpanded && zoomOverlayState.additionalInfo != null) {
                        zoomOverlayState.additionalInfo ?: ""
                    } else {
                        bayFragrancesByBay(diffuserState.value)[selectedBayState.value]?.name ?: ""
                    }
                // All Easy Replenish contents in this switch are wrapped in WithEasyReplenishFlow.
                WithEasyReplenishFlow {
                    FragranceReplenishContent(replenishSheet, diffuserModel, fragranceInfo, onSheetRequested, onDismiss)
                }
            }
        }

        FragranceControlSheetType.EasyReplenishOnboarding -> {
            WithEasyReplenishFlow {
                // The onboarding content gets the caller's onboarding flag holder along with
                // onDismiss.
                EasyReplenishOnboardingContent(onDismiss, onboardingState)
            }
        }

        FragranceControlSheetType.OutOfStockProduct -> {
            // The info sheet is pushed down by the theme's extra-large padding. Title, description
            // and button text are resolved from string resources on each composition.
            val modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingXlarge)
            val title = stringResource(FragranceStrings.out_of_stock_title)
            val description = stringResource(FragranceStrings.out_of_stock_description)
            val okay = stringResource(GlobalStrings.global_okay)
            // The okay button does not call onDismiss. It hands control to
            // onOutOfStockAcknowledged with the sheet-request callback.
            InfoMessageBottomSheet(
                modifier,
                description,
                { onOutOfStockAcknowledged(onSheetRequested) },
                title = title,
                buttonText = okay,
            )
        }

        is FragranceControlSheetType.EasyReplenishOrder -> {
            // Re-read and cast. A failed cast draws nothing.
            val orderSheet = sheetTypeState.value as? FragranceControlSheetType.EasyReplenishOrder
            if (orderSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishOrderContent(onSheetRequested, orderSheet, onDismiss)
                }
            }
        }

        is FragranceControlSheetType.EasyReplenishStatus -> {
            WithEasyReplenishFlow {
                // Unlike its neighbours, this branch passes the whole sheet-type state holder
                // instead of a cast value.
                EasyReplenishStatusContent(sheetTypeState, onSheetRequested)
            }
        }

        is FragranceControlSheetType.EasyReplenishSubscription -> {
            // Same re-read and cast pattern as the other typed Easy Replenish branches.
            val subscriptionSheet =
                sheetTypeState.value as? FragranceControlSheetType.EasyReplenishSubscription
            if (subscriptionSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishSubscriptionContent(subscriptionSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.EasyReplenishSchedule -> {
            // Same re-read and cast pattern. A failed cast draws nothing.
            val scheduleSheet = sheetTypeState.value as? FragranceControlSheetType.EasyReplenishSchedule
            if (scheduleSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishScheduleContent(scheduleSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.WebPage -> {
            // The URL comes from the sheet type itself, and no title is passed, unlike the help
            // article views above.
            val webPageSheet = sheetTypeState.value as? FragranceControlSheetType.WebPage
            if (webPageSheet != null) {
                InAppWebView(webPageSheet.url, onDismiss, WebViewConfig.customUserAgent)
            }
        }

        is FragranceControlSheetType.EasyReplenishShipment -> {
            // Same re-read and cast pattern. A failed cast draws nothing.
            val shipmentSheet = sheetTypeState.value as? FragranceControlSheetType.EasyReplenishShipment
            if (shipmentSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishShipmentContent(shipmentSheet, onSheetRequested)
                }
            }
        }

        FragranceControlSheetType.EasyReplenishSettings -> {
            WithEasyReplenishFlow {
                // The settings content needs only the sheet-request callback.
                EasyReplenishSettingsContent(onSheetRequested)
            }
        }

        is FragranceControlSheetType.EasyReplenishUpdate -> {
            // Same re-read and cast pattern. A failed cast draws nothing.
            val updateSheet = sheetTypeState.value as? FragranceControlSheetType.EasyReplenishUpdate
            if (updateSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishUpdateContent(updateSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.ProductListDetail -> {
            val productListSheet = sheetTypeState.value as? FragranceControlSheetType.ProductListDetail
            if (productListSheet != null) {
                // Koin resolves the view model against the current ViewModelStoreOwner. The
                // parameters lambda is evaluated only when Koin has to create a new instance.
                val productListDetailViewModel = koinViewModel<ProductListDetailViewModel>(
                    parameters = { productListDetailParameters(productListSheet) }
                )
                WithEasyReplenishFlow {
                    ProductListDetailContent(onSheetRequested, productListDetailViewModel)
                }
            }
        }

        else -> Unit
    }
}

/**
 * Unpacks the cart sheet's fields into the cart view. The diffuser type is CAR for car models and
 * HOME otherwise. A title tap reopens the sheet expanded. A recommended fragrance tap opens its
 * product detail with "Cart Screen" as the parent view name.
 */
@Composable
private fun CartSheetContent(
    cart: FragranceControlSheetType.Cart,
    model: DiffuserModel,
    title: String,
    onSheetAction: (FragranceControlSheetType) -> Unit,
    onDismiss: () -> Unit
) {

    val fragrances = cart.recommendedFragrances
    val product = cart.productData
    val option = cart.productPurchaseOption
    val subTitle = cart.parentViewName
    val type = if (model.isCar()) DiffuserType.CAR else DiffuserType.HOME
    val onTitleClicked = { openSheetExpanded(onSheetAction) }
    val openRecommended = { recommendedFragrances: List<ShopifyProductData>, recommendedFragrance: ShopifyProductData ->
        showRecommendedFragrance(onSheetAction, recommendedFragrances, recommendedFragrance)
    }

    CartBottomSheet(Modifier, title, fragrances, product, option, onTitleClicked, openRecommended, onDismiss, subTitle, type)

}

/**
 * Both of the order history screen's close callbacks use onDismiss. Changes in whether the list
 * can scroll are written into the sheet-type state through updateBottomSheetVisibility.
 */
@Composable
private fun OrderHistorySheetContent(onDismiss: () -> Unit, state: MutableState<FragranceControlSheetType>) {

    val onScrollableStateChange = { isScrollable: Boolean -> updateBottomSheetVisibility(state, isScrollable) }

    OrderHistoryScreen(Modifier, onDismiss, true, onScrollableStateChange, onDismiss)

}

/**
 * Chooses one of three detail setups from the sheet: add to cart, add to an upcoming order, or
 * swap. The swap setup is used only when the option is SWAP and a swap product exists. Example:
 * option SWAP but swapProduct null, so the add-to-cart or upcoming-order setup is used instead.
 */
@Composable
private fun ProductDetailSheetContent(
    onSheetAction: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetail,
    onDismiss: () -> Unit
) {

    val requestExpanded = { requestExpandedSheet(onSheetAction) }

    val sheetParams: ProductDetailSheetParams

    if (sheet.purchaseOption != ProductPurchaseOption.SWAP || sheet.swapProduct == null) {

        // With no selection, the view becomes an add-to-cart flow whose callback passes the chosen
        // fragrance and option to addProductToCart.
        if (sheet.selection == null) {

            val source: ProductDetailViewState = ProductDetailViewState.AddToCart(true)
            val topBarTitle = stringResource(DiffuserStatusStringRes.add_to_cart)
            val onAddToCart = { fragrance: ProductDetailData, option: ProductPurchaseOption ->
                addProductToCart(onSheetAction, sheet, fragrance, option)
            }

            sheetParams = ProductDetailSheetParams(source, topBarTitle, true, onAddToCart, requestExpanded)

        } else {

            // With a selection, the title embeds that selection's delivery date formatted with the
            // current context. No add-to-cart callback is passed.
            val selectionDeliveryDate = sheet.selection.deliveryDate
            val context = LocalContext.current
            val deliveryDate = format(selectionDeliveryDate, context, true)
            val topBarTitle = stringResource(DiffuserStatusStringRes.add_to_upcoming_order, deliveryDate)
            val source: ProductDetailViewState = ProductDetailViewState.ProductDetailSource(sheet.selection.purchaseId)

            sheetParams = ProductDetailSheetParams(source, topBarTitle, true, null, requestExpanded)

        }

    } else {

        // Swap uses false for the third flag where the other two setups use true.
        val source = ProductDetailViewState.SwapSource(sheet.swapProduct)
        val topBarTitle = stringResource(GlobalStrings.global_swap)
        val selection = sheet.selection
        val onAddToCart: (() -> Unit)?

        if (selection != null) {

            // The swap action exists only when a selection is present. Without one it stays null.
            onAddToCart = { openSwapSelection(onSheetAction, sheet, selection) }

        } else {

            onAddToCart = null

        }

        sheetParams = ProductDetailSheetParams(source, topBarTitle, false, null, requestExpanded, onAddToCart)

    }

    // The detail data is derived from the sheet's model through DiffuserTypeResolver rather than
    // taken from the sheet directly.
    val fragrance = DiffuserTypeResolver.toProductDetailData(sheet.model)
    // Back press runs the params' action when one is set and otherwise dismisses.
    val onBackPressed = sheetParams.action ?: onDismiss
    val onNavigateToFragrance = { openFragranceDetail(onSheetAction, sheet) }

    ProductDetailScreen(
        fragrance,
        sheetParams,
        Modifier,
        onBackPressed,
        sheetParams.action,
        onNavigateToFragrance,
        sheet.purchaseOption
    )

}

@Composable
private fun ForwardSheetResultContent(
    state: MutableState<FragranceControlSheetType>,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    // A back handler is registered only while the current sheet is LearnAboutSubscription. For any
    // other sheet, this composable intercepts nothing.
    val sheet = state.value
    val learnAbout = sheet as? FragranceControlSheetType.LearnAboutSubscription

    if (learnAbout != null) {

        val onBackPressed = { forwardSheetResult(onSheetAction, learnAbout) }
        BackPressHandler(onBack = onBackPressed)

    }

}

/**
 * Resolves ShipNowViewModel by hand from the current ViewModelStoreOwner, throwing if none is
 * provided. Because it resolves against that owner's store with no key, recompositions under the
 * same owner get the same instance.
 */
@OptIn(KoinInternalApi::class)
@Composable
private fun ShipNowSheetContent(
    sheet: FragranceControlSheetType.ShipOrderNow,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    if (viewModelStoreOwner == null) {

        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    }

    val extras = defaultExtras(viewModelStoreOwner)
    val koinScope = currentKoinScope()
    val viewModel = resolveViewModel(
        ShipNowViewModel::class,
        viewModelStoreOwner.viewModelStore,
        null,
        extras,
        null,
        koinScope,
        null
    )

    // Restarts only when sheet.orderId changes, not on every recomposition.
    LaunchedEffect(sheet.orderId) { initializeShipNow(viewModel, sheet) }

    // The shown time is now plus five days, recomputed on every recomposition. Example: composed
    // at 10:00 on some day, it shows 10:00 five days later.
    val step = sheet.shipNowFlowStep
    val time = LocalDateTime.now().plusDays(5L)

    // Success reopens this sheet at the SUCCESS step, keeping the order id and estimated delivery
    // date. Closing opens the sheet expanded.
    val onScheduleSuccess = { showShipNowSuccess(onSheetAction, sheet) }
    val onClose = { showSheetExpanded(onSheetAction) }

    ShipNowScreen(step, time, onScheduleSuccess, onClose, viewModel)

}

/**
 * Shows the swap list for the sheet's product and purchase. Back opens the sheet from the menu.
 * Sliding down reopens the sheet with this product. Choosing a product goes to openSwapSheet with
 * the chosen product and screen.
 */
@Composable
private fun SwapSheetContent(
    sheet: FragranceControlSheetType.ProductSheetType,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val product = sheet.product
    val onBackPressed = { openSheetFromMenu(onSheetAction) }
    val onClose = { openSheetWithProduct(onSheetAction, sheet) }
    val modifier = Modifier.smoothSlideDownToClose(onClose)

    SwapSubscriptionListScreen(
        product,
        onBackPressed,
        { selectedProduct, screen -> openSwapSheet(onSheetAction, sheet, selectedProduct, screen) },
        modifier,
        sheet.purchaseId
    )

}

/**
 * Resolves UnsubscribeOrderViewModel by hand from the current ViewModelStoreOwner, throwing if
 * none is provided, in the same way as the ship-now content.
 */
@OptIn(KoinInternalApi::class)
@Composable
private fun UnsubscribeSheetContent(
    sheet: FragranceControlSheetType.Unsubscribe,
    onSheetAction: (FragranceControlSheetType) -> Unit
) {

    val viewModelStoreOwner = LocalViewModelStoreOwner.current
    if (viewModelStoreOwner == null) {

        throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    }

    val extras = defaultExtras(viewModelStoreOwner)
    val koinScope = currentKoinScope()
    val viewModel = resolveViewModel(
        UnsubscribeOrderViewModel::class,
        viewModelStoreOwner.viewModelStore,
        null,
        extras,
        null,
        koinScope,
        null
    )

    // Restarts whenever the order, the subscription to cancel or the subscription list changes, so the
    // view model is re-fed for each new selection.
    LaunchedEffect(sheet.orderId, sheet.subscriptionToCancel, sheet.subscriptions) {

        initializeUnsubscribe(sheet, viewModel)

    }

    // Success closes the sheet, the cart route hides it, and back dismisses it collapsed. Each
    // goes through its own sheet-action helper.
    val onNavigateToSuccess = { closeSheet(onSheetAction) }
    val onNavigateToCart = { hideSheet(onSheetAction) }
    val onBackPressed = { dismissSheetCollapsed(onSheetAction) }

    UnsubscribeConfirmFragrancesScreen(onNavigateToSuccess, onNavigateToCart, onBackPressed, true, viewModel)

}

/**
 * Hides first, then reports the view model's diffuser id and model to the success callback.
 */
private fun completeCartFlow(
    hideSheet: () -> Unit,
    onCartSuccess: (String, DiffuserModel) -> Unit,
    viewModel: FragranceControlViewModel
) {
    hideSheet()
    onCartSuccess(viewModel.diffuserId, viewModel.diffuserModel)
}

/**
 * The cast throws if the state is not a Conflict. The caller captures the value inside the
 * Conflict branch, so the cast holds there. The second argument is true, where changeTimer passes
 * false.
 */
private fun confirmTimerConflict(
    hideSheet: () -> Unit,
    viewModel: FragranceControlViewModel,
    timerRequestState: TimerRequestState
) {
    hideSheet()
    viewModel.onChangeTimer((timerRequestState as TimerRequestState.Conflict).duration, true)
}

/**
 * Body matches confirmTimerConflict: hide, then apply the conflict's stored duration with true.
 */
private fun overrideTimerConflict(
    hideSheet: () -> Unit,
    viewModel: FragranceControlViewModel,
    timerRequestState: TimerRequestState
) {
    hideSheet()
    viewModel.onChangeTimer((timerRequestState as TimerRequestState.Conflict).duration, true)
}

/**
 * Performs the same steps as completeCartFlow: hide the sheet, then report diffuser id and model.
 */
private fun completeCheckoutFlow(
    hideSheet: () -> Unit,
    onCartSuccess: (String, DiffuserModel) -> Unit,
    viewModel: FragranceControlViewModel
) {
    hideSheet()
    onCartSuccess(viewModel.diffuserId, viewModel.diffuserModel)
}

/**
 * Reopens the Home sheet with its flag set to true.
 */
private fun showHomeSheetAfterCart(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * Returns at once. The hide runs in the launched coroutine, so the caller does not wait for the
 * animation delay to pass.
 */
private fun hideBottomSheet(
    coroutineScope: CoroutineScope,
    hide: suspend (Int) -> Unit,
    animationDelay: Int
) {
    coroutineScope.launch {
        hide(animationDelay)
    }
}

/**
 * Opens the product detail for the tapped fragrance and keeps the full recommended list, labelled
 * as coming from the cart.
 */
private fun showRecommendedFragrance(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    recommendedFragrances: List<ShopifyProductData>,
    recommendedFragrance: ShopifyProductData
) {
    showBottomSheet(
        FragranceControlSheetType.ProductDetail(
            recommendedFragrances,
            recommendedFragrance,
            parentViewName = "Cart Screen"
        )
    )
}

/**
 * Both steps run in the launched coroutine, not before this returns. The sheet type is set before
 * show() is called, so the sheet already holds the new content when it starts appearing.
 */
private fun showBottomSheet(
    coroutineScope: CoroutineScope,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
    sheetType: FragranceControlSheetType
) {
    coroutineScope.launch {
        sheetTypeState.value = sheetType
        bottomSheetState.show()
    }
}

/**
 * Writes the visibility flag straight into the caller's state.
 */
private fun onVisibilityChanged(visibleState: MutableState<Boolean>, visible: Boolean) {
    visibleState.value = visible
}

/**
 * The hide suspends until done before the new type is shown, so the next sheet never starts while
 * the old one is still hiding.
 */
private fun replaceBottomSheet(
    coroutineScope: CoroutineScope,
    hide: suspend CoroutineScope.() -> Unit,
    show: (FragranceControlSheetType) -> Unit,
    sheetType: FragranceControlSheetType
) {
    coroutineScope.launch {
        hide()
        show(sheetType)
    }
}

/**
 * Uses Home's default constructor arguments, unlike the helpers that pass true or false.
 */
private fun showDefaultHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home())
}

// Back press closes the sheet first, then the zoomed overlay, and only then leaves the screen.
private fun handleBackPress(
    bottomSheetState: ModalBottomSheetStateWrapper,
    hideSheet: () -> Unit,
    zoomOverlayState: ZoomOverlayState,
    clickDebouncer: ClickDebouncer,
    onBackPressed: () -> Unit
) {
    if (bottomSheetState.isVisible()) {
        hideSheet()
    } else if (zoomOverlayState.isExpanded) {
        zoomOverlayState.collapse()
    } else {
        // Only leaving the screen is debounced, so repeated back taps within the debouncer's
        // window do not navigate away twice.
        clickDebouncer.debounce(onBackPressed)
    }
}

/**
 * Same effect as the other post-flow helpers: reopen Home with true.
 */
private fun showHomeSheetAfterPurchase(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * Runs the action immediately on the calling thread.
 */
private fun runAction(action: () -> Unit) {
    action()
}

/**
 * Wraps the sheet's purchase and fragrance into a PurchaseWithProduct and carries the variant id
 * into the manage order sheet.
 */
private fun openManageOrder(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetail,
    purchaseSelection: PurchaseSelection
) {
    val variantId = sheet.variantId
    val product = PurchaseWithProduct(sheet.purchase, sheet.fragrance)
    showBottomSheet(FragranceControlSheetType.ManageOrder(purchaseSelection, product, variantId))
}

/**
 * Registers one handler per control event on the receiver. The State parameters are read only when
 * an event fires, so each handler sees the selected bay, subscription flag and UI state current at
 * that moment, not at registration.
 */
private fun DiffuserControlActionReceiver.configureDiffuserControlActions(
    navigateBack: () -> Unit,
    openSettings: () -> Unit,
    openBaySettings: (DiffuserBayType, Boolean) -> Unit,
    selectedBayState: State<DiffuserBayType>,
    openSubscriptionsState: State<Boolean>,
    viewModel: FragranceControlViewModel,
    deviceId: String,
    diffuserModel: DiffuserModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    immersiveUiState: State<ImmersiveUiState>,
    replaceFragrance: (DiffuserBayType, String?, String?) -> Unit,
    openBayDetails: (DiffuserBayType) -> Unit,
    context: Context,
    replaceSheet: (FragranceControlSheetType) -> Unit
) {
    onBackClick { navigateBackAction(navigateBack) }
    onSettingsClick { openSettingsAction(openSettings) }
    // Uses the subscriptions flag state together with the selected bay to open bay settings.
    onSubscriptionClick { openSubscriptionSettings(openBaySettings, selectedBayState, openSubscriptionsState) }
    onBaySwitchToggled { type, enabled -> toggleBay(viewModel, deviceId, type, enabled) }
    onPowerToggled { enabled -> togglePower(deviceId, viewModel, diffuserModel, enabled) }
    onInfoClick { showInfoSheet(showBottomSheet) }
    onLightSettingsChanged { settings -> updateLightSettings(viewModel, immersiveUiState, settings) }
    onLightToggle { enabled -> toggleLight(viewModel, enabled) }
    onFragranceTapped { fragrance -> showFragranceSheet(showBottomSheet, fragrance) }
    onNotesClick { showScentNotesSheet(showBottomSheet) }
    onTimerSelected { duration -> changeTimer(viewModel, duration) }
    onTurnOffHeater { turnHeaterOff(viewModel) }
    onIntensityChanged { notifyIntensityChanged(viewModel) }
    onPauseClick { pauseHeater(viewModel) }
    onMoreOptionsClick { showMoreOptionsSheet(showBottomSheet) }
    // Logging and fragment id choice happen inside replaceSelectedFragrance. This line only passes
    // the states along.
    onReplaceFragranceClick { replaceSelectedFragrance(viewModel, replaceFragrance, selectedBayState, immersiveUiState) }
    onBayDetailsClick { openSelectedBayDetails(openBayDetails, selectedBayState) }
    onHomeClick { showHomeSheet(showBottomSheet) }
    onShareClick { shareSelectedFragrance(viewModel, context, selectedBayState) }
    onBaySettingsClick { openSelectedBaySettings(openBaySettings, selectedBayState) }
    onRetryConnection { retryConnection(viewModel) }
    onBaySelected { type -> selectBay(viewModel, type) }
    onBayInfoClick { type -> showBaySheet(showBottomSheet, type) }
    onBayReset { type -> resetBay(viewModel, type) }
    onSheetRequested { type -> replaceSheet(replaceSheet, type) }
}

/**
 * A null option does nothing. Otherwise it opens a purchase confirmation for the sheet's upcoming
 * order and fragrance with the chosen option and the parent view name.
 */
private fun selectPurchaseOption(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetail,
    productDetail: ProductDetail,
    option: ProductPurchaseOption?
) {
    if (option != null) {
        showBottomSheet(
            FragranceControlSheetType.PurchaseConfirmation(
                sheet.upcomingOrder,
                sheet.fragrance,
                option,
                sheet.parentViewName
            )
        )
    }
}

private fun navigateBackAction(navigateBack: () -> Unit) {
    navigateBack()
}

/**
 * The product info sheet wraps the current detail sheet, and returnToPreviousSheet reopens it from
 * there.
 */
private fun showProductInfo(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductDetail
) {
    showBottomSheet(FragranceControlSheetType.ProductInfo(sheet))
}

private fun openSettingsAction(openSettings: () -> Unit) {
    openSettings()
}

/**
 * Reopens whichever sheet was stored when the product info sheet was created.
 */
private fun returnToPreviousSheet(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ProductInfo
) {
    showBottomSheet(sheet.previousSheet)
}

/**
 * The plain timer change passes false. The conflict confirmations pass true.
 */
private fun changeTimer(viewModel: FragranceControlViewModel, duration: Long) {
    viewModel.onChangeTimer(duration, false)
}

/**
 * Keeps the estimated delivery date and order id and switches only the flow step to SUCCESS.
 */
private fun showShipNowSuccess(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ShipOrderNow
) {
    showBottomSheet(FragranceControlSheetType.ShipOrderNow(ShipNowFlowStep.SUCCESS, sheet.estimatedDeliveryDate, sheet.orderId))
}

/**
 * Sends the heater state false. pauseHeater below makes the same call.
 */
private fun turnHeaterOff(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

private fun showHomeSheetAfterShipNow(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * Carries no value. The view model is only told that intensity changed.
 */
private fun notifyIntensityChanged(viewModel: FragranceControlViewModel) {
    viewModel.onFragranceIntensityChanged()
}

private fun showHomeSheetAfterOrderUpdate(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * Same call as turnHeaterOff, so pause and turn-off reach the view model identically.
 */
private fun pauseHeater(viewModel: FragranceControlViewModel) {
    viewModel.onToggleHeaterState(false)
}

/**
 * Opens product details for a swap with an empty recommended list. It reuses the manage order
 * sheet's purchase, selection and variant id and names the screen from the viewed event.
 */
private fun swapOrderProduct(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ManageOrder,
    product: ShopifyProductData,
    screen: DefaultScreenViewedEvent
) {
    val recommendedFragrances = emptyList<ShopifyProductData>()
    val option = ProductPurchaseOption.SWAP
    val purchase = sheet.purchaseWithProduct.purchase
    val screenName = screen.screenName
    val purchaseSelection = sheet.purchaseSelection
    val variantId = sheet.variantId
    showBottomSheet(
        FragranceControlSheetType.ProductDetails(
            recommendedFragrances,
            product,
            purchaseSelection,
            purchase,
            option,
            screenName,
            variantId
        )
    )
}

private fun showMoreOptionsSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.MoreOptions)
}

private fun showOrderOptions(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.ManageOrder
) {
    // Passes the manage order sheet's selection and purchase so returnToManageOrder can rebuild
    // it.
    showBottomSheet(FragranceControlSheetType.OrderOptions(sheet.purchaseSelection, sheet.purchaseWithProduct))
}

private fun replaceSelectedFragrance(
    viewModel: FragranceControlViewModel,
    replaceFragrance: (DiffuserBayType, String?, String?) -> Unit,
    selectedBayState: State<DiffuserBayType>,
    immersiveUiState: State<ImmersiveUiState>
) {
    // The bay state is looked up in the view model's own UI state, while the diffuser id below
    // comes from the immersiveUiState parameter.
    val fragrance = viewModel.immersiveUiState.value.bayStates[selectedBayState.value]
    val diffuserControlScreenEvent = viewModel.diffuserControlScreenEvent
    // The tap is logged only when the view model has a screen event. Without one, the replacement
    // still proceeds unlogged.
    if (diffuserControlScreenEvent != null) {
        viewModel.logEvent(ReplaceFragranceButtonTapped(diffuserControlScreenEvent))
    }
    // An id is passed only for a set, known fragrance. Example: a bay with an unknown fragrance
    // yields null, and so does a bay with no entry in bayStates.
    val fragranceId = if (fragrance != null && fragrance.isFragranceSet && !fragrance.isUnknown) fragrance.fragranceId else null
    replaceFragrance(selectedBayState.value, immersiveUiState.value.diffuserId, fragranceId)
}

private fun showShopSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Shop)
}

private fun openSelectedBayDetails(
    openBayDetails: (DiffuserBayType) -> Unit,
    selectedBayState: State<DiffuserBayType>
) {
    // Opens details for whichever bay is selected when the tap happens.
    openBayDetails(selectedBayState.value)
}

private fun showCollapsedHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    // Reopens Home with its flag set to false, as showCollapsedHomeSheetFromOrder does.
    showBottomSheet(FragranceControlSheetType.Home(false))
}

private fun showHomeSheet(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home())
}

private fun showCollapsedHomeSheetFromOrder(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(false))
}

private fun shareSelectedFragrance(
    viewModel: FragranceControlViewModel,
    context: Context,
    selectedBayState: State<DiffuserBayType>
) {
    // When the selected bay has no state, both name and id reach shareFragrance as null.
    val fragrance = viewModel.immersiveUiState.value.bayStates[selectedBayState.value]
    shareFragrance(
        context,
        fragrance?.name,
        fragrance?.fragranceId
    ) { analyticsEventGenerator -> logShareEvent(viewModel, analyticsEventGenerator) }
}

private fun showHomeSheetAfterProductList(showBottomSheet: (FragranceControlSheetType) -> Unit) {
    showBottomSheet(FragranceControlSheetType.Home(true))
}

/**
 * Analytics are sent only when a screen event exists. The generator receives that event and null
 * as its second argument.
 */
private fun logShareEvent(
    viewModel: FragranceControlViewModel,
    analyticsEventGenerator: (DefaultScreenViewedEvent, String?) -> AnalyticsEvent
) {
    val diffuserControlScreenEvent = viewModel.diffuserControlScreenEvent
    if (diffuserControlScreenEvent != null) {
        viewModel.logEvent(analyticsEventGenerator(diffuserControlScreenEvent, null))
    }
}

private fun showProductList(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    productList: ProductListInfoDto
) {
    // Wraps the list info in a ProductList sheet type and shows it.
    showBottomSheet(FragranceControlSheetType.ProductList(productList))
}

private fun openSelectedBaySettings(
    openBaySettings: (DiffuserBayType, Boolean) -> Unit,
    selectedBayState: State<DiffuserBayType>
) {
    // Opens settings for the current bay with false as the second argument, where
    // openSubscriptionSettings chooses its own value.
    openBaySettings(selectedBayState.value, false)
}

private fun returnToManageOrder(
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheet: FragranceControlSheetType.OrderOptions
) {
    // Rebuilds the manage order sheet from the options sheet's selection and purchase. No variant
    // id is passed, unlike openManageOrder.
    showBottomSheet(FragranceControlSheetType.ManageOrder(sheet.purchaseSelection, sheet.purchaseWithProduct))
}
