package com.daldevio.devicecontrol.immersive

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.utility.InfoMessageBottomSheet
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicecontrol.diffusercontrol.AlwaysOnAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.FragranceFAQBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.FragranceUsageBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.StartAlwaysOnScheduleStopConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.StopScheduleConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.TimerAwayModeConflictSheet
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType
import com.daldevio.devicecontrol.diffusercontrol.TimerFutureScheduleConflictBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.diffusercontrol.TimerRunningScheduleConflictBottomSheet
import com.daldevio.devicecontrol.diffusercontrol.rememberBayFragranceRuntimeBundle
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlActionHandler
import com.daldevio.devicecontrol.timer.TimerBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.AnalyticsTracker
import unnamed.BayFragrance
import unnamed.DiffuserControlEntryPoint
import unnamed.DiffuserControlState
import unnamed.FragranceStrings
import unnamed.GlobalStrings
import unnamed.HelpStrings
import unnamed.bayFragrances
import unnamed.bayFragrancesByBay
import unnamed.isHomeModel

/**
 * Renders the bottom sheet that matches the current sheet type. Each branch reads state through
 * the read helpers at composition time, so a change in any of those states recomposes the branch
 * that is showing.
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
    selectedBayState: State<BayType>,
    diffuserState: State<DiffuserControlState>,
    faqQueryState: MutableState<String>,
    onCloseUsageSheet: () -> Unit,
    handler: DiffuserControlActionHandler,
    runtimeInfoState: MutableState<Boolean>,
    onSwapFragrance: (BayFragrance) -> Unit,
    onLearnMore: (BayType) -> Unit,
    promptTypeState: State<FragranceControlPromptType?>,
    zoomOverlayState: ZoomOverlayState,
    diffuserModel: DiffuserModel,
    onboardingState: MutableState<Boolean>,
) {
    // A null sheet type, or a type with no branch here, renders nothing.
    when (readSheetType(sheetTypeState)) {
        FragranceControlSheetType.Timer -> {
            // While a multi-bay oscillation is driven by the timer, the timer belongs to the bay
            // that is diffusing; otherwise it belongs to the diffuser's active bay.
            val timerAppliesToBay =
                if (readAutoAlternateFragrances(autoAlternateState).isDiffuserDiffusionModeOscillationMultiBay &&
                    readAutoAlternateFragrances(autoAlternateState).diffuserOscillation?.state?.controllingFeature == "timer"
                ) {
                    // Compares indices because the diffusing bay is known only by index during
                    // oscillation.
                    readAutoAlternateFragrances(autoAlternateState).currentlyDiffusingBayIndex ==
                        readSelectedBay(selectedBayState).bayIndex
                } else {
                    readDiffuserState(diffuserState).activeBay == readSelectedBay(selectedBayState)
                }
            // Null unless the diffuser is under a TimerController and the timer applies to the
            // selected bay, so the sheet shows no range for another bay's timer.
            val timerRange = readDiffuserState(diffuserState)
                .takeIf { it.activeController is TimerController && timerAppliesToBay }
                ?.timer
                ?.let { it.startTime to it.endTime }
            // Keyed on the start/end pair, so the view model hears again only when the shown range
            // changes, including when it becomes null. It receives the request state current at
            // that moment, not the range.
            LaunchedEffect(timerRange) {
                model.onTimerRangeChanged(readTimerRequestState(timerRequestState))
            }
            // The same event feeds the screen log and the cancel handler, so both report the same
            // entry point.
            val timerScreenEvent = TimerScreenEvent(DiffuserControlEntryPoint.Mapper.toEventSource(entryPoint))
            AnalyticsScreenLog(timerScreenEvent, analyticsTracker)
            // The sheet shows its loading state only while the request state is Loading.
            TimerBottomSheet(
                readTimerRequestState(timerRequestState) is TimerRequestState.Loading,
                timerRange,
                { duration: Long -> onTimerDurationSelected(model, duration) },
                { onTimerCancelled(model, timerScreenEvent) },
                onDismiss,
            )
        }

        FragranceControlSheetType.FragranceFaq -> {
            FragranceFAQBottomSheet(
                readFaqQuery(faqQueryState),
                model::onFaqQueryChanged,
                { dismissFaqSheet(onDismiss, faqQueryState) },
            )
        }

        is FragranceControlSheetType.FragranceUsage -> {
            // Re-reads the state to get the typed sheet. If the state changed between the two
            // reads, the cast yields null and nothing is drawn.
            val usageSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.FragranceUsage
            if (usageSheet != null) {
                val runtimeBundle = rememberBayFragranceRuntimeBundle(
                    bayFragrancesByBay(readDiffuserState(diffuserState)),
                    readSelectedBay(selectedBayState),
                    if (isHomeModel(readDiffuserState(diffuserState).diffuserModel)) DiffuserType.HOME else DiffuserType.CAR,
                    onSheetRequested,
                )
                // With no runtime data for the selected bay the sheet closes. The return leaves
                // the whole composable, so nothing else is drawn in this pass.
                if (runtimeBundle == null) {
                    onDismiss()
                    return
                }
                // The usage sheet needs both the remote flag and a known percentage remaining. If
                // either is missing, the older runtime sheet is shown with the same callbacks.
                if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled &&
                    runtimeBundle.fragrance.percentageRemaining != null
                ) {
                    val diffuserModelName = readDiffuserState(diffuserState).diffuserModel.name
                    val runtimeData = runtimeBundle.runtimeData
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

        FragranceControlSheetType.DeviceOfflineHelp -> {
            // The article URL comes from remote flags. It is always the home diffuser's offline
            // article, whatever the model.
            val deviceOfflineUrl = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline
            val title = stringResource(HelpStrings.title_faq)
            InAppWebView(deviceOfflineUrl, onDismiss, WebViewConfig.customUserAgent, title)
        }

        FragranceControlSheetType.AutoAlternateFragrancesInfo -> {
            AutoAlternateFragrancesInfoSheet()
        }

        FragranceControlSheetType.ScentNotes -> {
            // Only the first fragrance whose bay matches the selection is used. If none matches,
            // no sheet is drawn and the type stays selected.
            val bayFragrance = bayFragrances(readDiffuserState(diffuserState)).firstOrNull {
                it.bay == readSelectedBay(selectedBayState)
            }
            if (bayFragrance != null) {
                // Fragrances that are not known get the generic variant, which carries none of the
                // fragrance's own notes or image.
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
                // Swap and learn-more receive the bay fragrance and selected bay state captured
                // here.
                ScentNotesBottomSheet(
                    scentNotesData,
                    onDismiss,
                    { onScentNotesSwapTapped(model, onSwapFragrance, bayFragrance) },
                    { onScentNotesLearnMoreTapped(onLearnMore, selectedBayState) },
                    model::onScentNoteSelected,
                )
            }
        }

        FragranceControlSheetType.LearnAboutScentNotes -> {
            val learnAboutScentsNotesUrl =
                FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes
            val title = stringResource(FragranceStrings.scent_notes_learn_about_scents_web_view_title)
            InAppWebView(learnAboutScentsNotesUrl, onDismiss, WebViewConfig.customUserAgent, title)
        }

        FragranceControlSheetType.ConflictPrompt -> {
            // Prompt types without a branch here, including null, draw nothing.
            when (readPromptType(promptTypeState)) {
                FragranceControlPromptType.START_ALWAYS_ON_SCHEDULE_STOP -> {
                    StartAlwaysOnScheduleStopConflictSheet(
                        onDismiss,
                        { confirmStartAlwaysOnConflict(onDismiss, model) },
                    )
                }

                FragranceControlPromptType.STOP_SCHEDULE -> {
                    StopScheduleConflictSheet(
                        onDismiss,
                        { confirmStopScheduleConflict(onDismiss, model) },
                    )
                }

                // Same pattern as the timer away mode conflict: confirming goes through the away
                // mode callback and the view model.
                FragranceControlPromptType.ALWAYS_ON_AWAY_MODE -> {
                    AlwaysOnAwayModeConflictSheet(
                        onDismiss,
                        { confirmAlwaysOnAwayModeConflict(onDismiss, onAwayModeChange, model) },
                    )
                }

                else -> Unit
            }
        }

        FragranceControlSheetType.TimerConflict -> {
            // Captured once so the smart cast to Conflict holds and the confirm lambdas keep the
            // conflict seen at this composition.
            val requestState = readTimerRequestState(timerRequestState)
            when (requestState) {
                is TimerRequestState.Conflict -> {
                    when (requestState.conflictType) {
                        // Both schedule conflict sheets get the state read again at this point.
                        // Their confirm actions get the Conflict captured above.
                        TimerConflictType.RUNNING_SCHEDULE_CONFLICT -> {
                            TimerRunningScheduleConflictBottomSheet(
                                readTimerRequestState(timerRequestState),
                                onDismiss,
                                { confirmTimerRunningScheduleConflict(onDismiss, model, requestState) },
                            )
                        }

                        TimerConflictType.FUTURE_SCHEDULE_CONFLICT -> {
                            TimerFutureScheduleConflictBottomSheet(
                                readTimerRequestState(timerRequestState),
                                onDismiss,
                                { confirmTimerFutureScheduleConflict(onDismiss, model, requestState) },
                            )
                        }

                        // Away mode conflicts confirm through the away mode callback as well as
                        // the view model.
                        TimerConflictType.AWAY_MODE_ACTIVE -> {
                            TimerAwayModeConflictSheet(
                                onDismiss,
                                { confirmTimerAwayModeConflict(onDismiss, onAwayModeChange, model) },
                            )
                        }
                    }
                }

                is TimerRequestState.Loading -> {
                    // While a timer request is loading, an empty box filling 40% of the available
                    // width and height holds the sheet's place.
                    Box(Modifier.fillMaxSize(0.4f))
                }

                else -> {
                    // Any state other than Conflict or Loading closes the sheet, so it never shows
                    // without a conflict to resolve.
                    onDismiss()
                }
            }
        }

        is FragranceControlSheetType.FragranceReplenish -> {
            val replenishSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.FragranceReplenish
            if (replenishSheet != null) {
                // The zoom overlay's extra info wins only while the overlay is expanded and that
                // info is non-null. Otherwise the selected bay's fragrance name is used, or an
                // empty string when that bay has none.
                val fragranceInfo =
                    if (zoomOverlayState.isExpanded && zoomOverlayState.additionalInfo != null) {
                        zoomOverlayState.additionalInfo ?: ""
                    } else {
                        bayFragrancesByBay(readDiffuserState(diffuserState))[readSelectedBay(selectedBayState)]?.name ?: ""
                    }
                // Every Easy Replenish sheet runs inside WithEasyReplenishFlow.
                WithEasyReplenishFlow {
                    FragranceReplenishContent(replenishSheet, diffuserModel, fragranceInfo, onSheetRequested, onDismiss)
                }
            }
        }

        FragranceControlSheetType.EasyReplenishOnboarding -> {
            WithEasyReplenishFlow {
                EasyReplenishOnboardingContent(onDismiss, onboardingState)
            }
        }

        FragranceControlSheetType.OutOfStock -> {
            // Extra top padding separates the title from the sheet's top edge.
            val modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingXlarge)
            val title = stringResource(FragranceStrings.out_of_stock_title)
            val description = stringResource(FragranceStrings.out_of_stock_description)
            val okay = stringResource(GlobalStrings.global_okay)
            InfoMessageBottomSheet(
                modifier,
                description,
                { onOutOfStockAcknowledged(onSheetRequested) },
                title = title,
                buttonText = okay,
            )
        }

        is FragranceControlSheetType.EasyReplenishOrder -> {
            val orderSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.EasyReplenishOrder
            if (orderSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishOrderContent(onSheetRequested, orderSheet, onDismiss)
                }
            }
        }

        is FragranceControlSheetType.EasyReplenishStatus -> {
            WithEasyReplenishFlow {
                EasyReplenishStatusContent(sheetTypeState, onSheetRequested)
            }
        }

        is FragranceControlSheetType.EasyReplenishSubscription -> {
            val subscriptionSheet =
                readSheetType(sheetTypeState) as? FragranceControlSheetType.EasyReplenishSubscription
            if (subscriptionSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishSubscriptionContent(subscriptionSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.EasyReplenishSchedule -> {
            val scheduleSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.EasyReplenishSchedule
            if (scheduleSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishScheduleContent(scheduleSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.WebPage -> {
            // Web pages opened this way get no title, unlike the help and scent-notes pages.
            val webPageSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.WebPage
            if (webPageSheet != null) {
                InAppWebView(webPageSheet.url, onDismiss, WebViewConfig.customUserAgent)
            }
        }

        is FragranceControlSheetType.EasyReplenishShipment -> {
            val shipmentSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.EasyReplenishShipment
            if (shipmentSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishShipmentContent(shipmentSheet, onSheetRequested)
                }
            }
        }

        FragranceControlSheetType.EasyReplenishSettings -> {
            WithEasyReplenishFlow {
                EasyReplenishSettingsContent(onSheetRequested)
            }
        }

        is FragranceControlSheetType.EasyReplenishUpdate -> {
            val updateSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.EasyReplenishUpdate
            if (updateSheet != null) {
                WithEasyReplenishFlow {
                    EasyReplenishUpdateContent(updateSheet, onSheetRequested)
                }
            }
        }

        is FragranceControlSheetType.ProductListDetail -> {
            val productListSheet = readSheetType(sheetTypeState) as? FragranceControlSheetType.ProductListDetail
            if (productListSheet != null) {
                // The view model is resolved through Koin, with parameters built from this sheet.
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
