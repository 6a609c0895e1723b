package com.daldevio.devicecontrol.diffusercontrol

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
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.utility.InfoMessageBottomSheet
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import com.daldevio.devicecontrol.immersive.WithEasyReplenishFlow
import com.daldevio.devicecontrol.timer.TimerBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.DiffuserBayFragrance
import unnamed.GlobalStrings
import unnamed.RString
import unnamed.ScreenLifecycleOwner
import unnamed.ScreenSource
import unnamed.StringIds

/**
 * Bottom sheet content of the fragrance control screen, chosen by the current sheet type.
 */
@Composable
private fun recomposeSheetContent(
    timerRequestState: State<TimerRequestState>,
    fragranceControlViewModel: FragranceControlViewModel,
    fromScreen: ScreenSource,
    lifecycleOwner: ScreenLifecycleOwner,
    dismissSheet: () -> Unit,
    onSheetEvent: (SheetEvent, ScreenEventSource?) -> Unit,
    onNavigate: (NavigationOption) -> Unit,
    sheetType: MutableState<FragranceControlSheetType?>,
    fragranceCoordinatorState: State<DiffusionModeState>,
    bayIndex: State<DiffuserBayType>,
    uiState: State<FragranceControlScreenUiState>,
    text: MutableState<String?>,
    onStartFragranceRuntimeSheet: () -> Unit,
    openCurrentSheet: () -> Unit,
    bayFragranceMap: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    recompose: MutableState<Boolean>,
    onNavigateToScentNotes: (DataFragranceEntity) -> Unit,
    onBayIndexChange: (DiffuserBayType) -> Unit,
    promptSheetType: State<FragranceControlPromptType?>,
    orderPlaced: MutableState<Boolean>
) {
    // Every block below reads the sheet type again and tests it on its own, with no else chain
    // joining them, so each sheet is drawn purely from its own check.
    val inviokeTimerSheetType = readSheetType(sheetType)
    val timerSheetType = inviokeTimerSheetType == FragranceControlSheetType.SheetDismissed
    if (timerSheetType) {
        // With multi-bay oscillation driven by the timer, the timer belongs to the bay that is diffusing now
        val isTimerForSelectedBay =
            if (readDiffuserState(fragranceCoordinatorState).isDiffuserDiffusionModeOscillationMultiBay &&
                readDiffuserState(fragranceCoordinatorState).diffuserOscillation?.state?.controllingFeature == "timer"
            ) {
                // In oscillation the bay diffusing right now owns the timer, so its index is
                // compared with the selected bay's index. The active bay is ignored here.
                readDiffuserState(fragranceCoordinatorState).currentlyDiffusingBayIndex ==
                    getSelectedBay(bayIndex).bayIndex
            } else {
                // Outside timer-driven multi-bay oscillation, the timer belongs to whichever bay
                // the UI state marks as active.
                readScreenUiStateValue(uiState).activeBay == getSelectedBay(bayIndex)
            }
        // This stays null unless the active controller is a TimerController and the timer belongs
        // to the selected bay. It is reduced to a start/end pair so it can serve as an effect key.
        val existingTimer = readScreenUiStateValue(uiState)
            .takeIf { it.controller is TimerController && isTimerForSelectedBay }
            ?.timer
            ?.let { it.startTime to it.endTime }
        // Keyed on the start/end pair, the sync runs again only when the timer's times change or
        // the timer appears or disappears, not on every recomposition.
        LaunchedEffect(existingTimer) {
            onSyncTimerState(fragranceControlViewModel, timerRequestState)
        }
        // The same event instance is logged and passed to the cancel handler, so a deletion is
        // reported with the screen source that opened the sheet.
        val timerScreenEvent = TimerScreenEvent(ScreenSource.Source.resolve(fromScreen))
        AnalyticsScreenLog(timerScreenEvent, lifecycleOwner)
        TimerBottomSheet(
            isTimerProcessing = readTimerRequestState(timerRequestState) is TimerRequestState.Loading,
            existingTimer = existingTimer,
            onTimerSelected = {
                fragranceControlViewModel.onTimerDurationChanged(it)
            },
            onDeleteTimer = {
                fragranceControlViewModel.onCancelTimerTapped(timerScreenEvent)
            },
            dismiss = dismissSheet
        )
    }

    val inviokeFaqSheetType = readSheetType(sheetType)
    if (inviokeFaqSheetType == FragranceControlSheetType.FragranceFAQ) {
        // Closing goes through onSheetDismissed, which also receives the text state that supplies
        // the FAQ URL.
        FragranceFAQBottomSheet(
            url = getStringValue(text),
            faqItemClick = fragranceControlViewModel::faqItemClick,
            dismiss = {
                onSheetDismissed(dismissSheet, text)
            }
        )
    }


    val invokeClearSheetTypeInf = readSheetType(sheetType)
    // The visibility type carries its own visible flag, which is handed to whichever runtime sheet
    // is drawn.
    if (invokeClearSheetTypeInf is FragranceControlSheetType.VisibilitySheetType) {
        val fragranceRuntimeBundle = rememberFragranceRuntimeBundle(
            getBayFragrances(bayFragranceMap),
            getSelectedBay(bayIndex),
            onNavigate
        )
        // With no runtime bundle for the selected bay, the sheet is closed. The return also skips
        // every later block in this composition pass.
        if (fragranceRuntimeBundle == null) {
            dismissSheet()
            return
        }
        // The usage sheet needs both the remote flag and a known percentage remaining. If either
        // is missing, the older runtime sheet is shown instead.
        if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled &&
            fragranceRuntimeBundle.bayFragrance.percentageRemaining != null
        ) {
            FragranceUsageBottomSheet(
                Modifier.smoothSlideDownToClose(dismissSheet),
                onStartFragranceRuntimeSheet,
                openCurrentSheet,
                readScreenUiStateValue(uiState).model.modelName,
                fragranceRuntimeBundle.runtimeData,
                fragranceControlViewModel::onFragranceRuntimeInfoSheetOpen,
                invokeClearSheetTypeInf.visible,
                fragranceRuntimeBundle.actions.openReorder,
                fragranceRuntimeBundle.actions.openEasyReplenishmentDetail,
                fragranceRuntimeBundle.actions.onAlternateSelected,
                fragranceRuntimeBundle.actions.onOrderingConfirmationRescheduleTap,
                fragranceRuntimeBundle.actions.onOrderingConfirmationEditTap,
                fragranceRuntimeBundle.actions.makeRecommendConfigurationSelection,
                fragranceRuntimeBundle.actions.recommendedConfiguration
            )
        } else {
            // When the bay has no entity, expected life falls back to 0 hours.
            FragranceRuntimeBottomSheet(
                openReminder = {
                    setFlagTrue(recompose)
                },
                openFragranceRuntimePost = openCurrentSheet,
                fragranceRuntimeData = fragranceRuntimeBundle.runtimeData,
                expectedLifeHours = fragranceRuntimeBundle.bayFragrance.entity?.expectedLifeHours ?: 0,
                openReorder = fragranceRuntimeBundle.actions.openReorder,
                openEasyReplenishmentDetail = fragranceRuntimeBundle.actions.openEasyReplenishmentDetail,
                onAlternateSelected = fragranceRuntimeBundle.actions.onAlternateSelected,
                onOrderingConfirmationRescheduleTap = fragranceRuntimeBundle.actions.onOrderingConfirmationRescheduleTap,
                closeFragranceInfo = dismissSheet,
                onOrderingConfirmationEditTap = fragranceRuntimeBundle.actions.onOrderingConfirmationEditTap,
                makeRecommendConfigurationSelection = fragranceRuntimeBundle.actions.makeRecommendConfigurationSelection,
                recommendedConfiguration = fragranceRuntimeBundle.actions.recommendedConfiguration,
                shouldShowSheet = invokeClearSheetTypeInf.visible
            )
        }
    }


    val isSheetDismissed = readSheetType(sheetType)
    if (isSheetDismissed == FragranceControlSheetType.ControlOfflineFragranceFAQ) {
        // The offline help article URL comes from the remote feature flags, not from the sheet
        // type.
        InAppWebView(
            url = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline,
            closeBottomSheet = dismissSheet,
            customUserAgent = WebViewConfig.customUserAgent,
            title = stringResource(RString.title_faq),
        )
    }

    val rerunSheetType = readSheetType(sheetType)
    if (rerunSheetType == FragranceControlSheetType.FragranceAutoAlternate2) {
        AutoAlternateFragrancesInfoSheet()
    }

    val isSuggestedSheetTypeNew = readSheetType(sheetType)
    if (isSuggestedSheetTypeNew == FragranceControlSheetType.ScentNotes2) {
        // If the selected bay has no fragrance entry or no entity, nothing is drawn for this sheet
        // type.
        val entity = getBayFragrances(bayFragranceMap)[getSelectedBay(bayIndex)]?.entity
        if (entity != null) {
            ScentNotesBottomSheet(
                if (entity.isUnknown) {
                    // An unknown fragrance gets the generic unknown-fragrance content instead of
                    // its name and notes.
                    ScentNotesBottomSheetData.UnknownFragrance
                } else {
                    ScentNotesBottomSheetData.Fragrance(
                        fragranceName = entity.name,
                        fragranceDescription = entity.description.orEmpty(),
                        scentNotes = entity.scentNotes,
                        scentTypes = entity.scentTypes,
                        currentProductHandle = entity.productHandle,
                        currentVialCode = entity.fragranceVialCode,
                    )
                },
                dismissSheet,
                {
                    onLearnAboutScentNotes(fragranceControlViewModel, onNavigateToScentNotes, entity)
                },
                {
                    // Choosing a bay passes the currently selected bay to the bay-change callback.
                    invokeWithSelectedBay(onBayIndexChange, bayIndex)
                },
                fragranceControlViewModel::onScentTypeSelected
            )
        }
    }

    val invokeSheetType = readSheetType(sheetType)
    if (invokeSheetType == FragranceControlSheetType.LearnMoreAboutFragrances) {
        InAppWebView(
            url = FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes,
            closeBottomSheet = dismissSheet,
            customUserAgent = WebViewConfig.customUserAgent,
            title = stringResource(StringIds.scent_notes_learn_about_scents_web_view_title)
        )
    }

    val sheetMapType = readSheetType(sheetType)
    if (sheetMapType == FragranceControlSheetType.DefaultAndScheduleControllerConflict) {
        // Prompt types not listed here draw nothing, and the sheet type is left unchanged.
        when (getPromptType(promptSheetType)) {
            FragranceControlPromptType.ALWAYS_ON_END_SCHEDULE_TO_HEATER ->
                StartAlwaysOnScheduleStopConflictSheet(
                    cancel = dismissSheet,
                    primaryAction = {
                        invokeThenConfirmAlwaysOn(dismissSheet, fragranceControlViewModel)
                    }
                )

            FragranceControlPromptType.EN_ROUTE_SCHEDULE_DISSOLVED_TO_HEATER ->
                StopScheduleConflictSheet(
                    cancel = dismissSheet,
                    primaryAction = {
                        invokeThenToggleHeater(dismissSheet, fragranceControlViewModel)
                    }
                )

            FragranceControlPromptType.ACTIVE_DIFFUSION_MODE_CHANGE_TO_DIFFUSER_H_AWAY_MODE ->
                AlwaysOnAwayModeConflictSheet(
                    cancel = dismissSheet,
                    primaryAction = {
                        invokeThenNotifyDiffuser(dismissSheet, onSheetEvent, fragranceControlViewModel)
                    }
                )

            else -> Unit
        }
    }

    val sheetMapTypeFSC = readSheetType(sheetType)
    if (sheetMapTypeFSC == FragranceControlSheetType.StartTimerConflict) {
        // A conflict chooses its sheet by conflict type. While loading, an empty box takes 40% of
        // the available space. Any other state closes this sheet.
        when (val timerState = readTimerRequestState(timerRequestState)) {
            is TimerRequestState.Conflict -> {
                when (timerState.conflictType) {
                    TimerConflictType.RUNNING_SCHEDULE_CONFLICT ->
                        TimerRunningScheduleConflictBottomSheet(
                            request = readTimerRequestState(timerRequestState),
                            cancelButtonClick = dismissSheet,
                            primaryButtonClick = {
                                invokeThenChangeTimer(dismissSheet, fragranceControlViewModel, timerState)
                            }
                        )

                    TimerConflictType.FUTURE_SCHEDULE_CONFLICT ->
                        TimerFutureScheduleConflictBottomSheet(
                            request = readTimerRequestState(timerRequestState),
                            cancelButtonClick = dismissSheet,
                            primaryButtonClick = {
                                invokeThenChangeTimerSchedule(dismissSheet, fragranceControlViewModel, timerState)
                            }
                        )

                    TimerConflictType.AWAY_MODE_ACTIVE ->
                        TimerAwayModeConflictSheet(
                            cancel = dismissSheet,
                            primaryAction = {
                                invokeThenSendDiffuserId(dismissSheet, onSheetEvent, fragranceControlViewModel)
                            }
                        )
                }
            }

            is TimerRequestState.Loading ->
                Box(modifier = Modifier.fillMaxSize(0.4f))

            else ->
                dismissSheet()
        }
    }

    val readSheetTypeSheet = readSheetType(sheetType)
    if (readSheetTypeSheet == FragranceControlSheetType.OrderHistory) {
        // Order, cart, product and subscription sheets are all drawn inside the easy-replenish
        // flow wrapper.
        WithEasyReplenishFlow {
            OrderHistorySheet(
                dismiss = dismissSheet,
                orderPlaced = orderPlaced,
            )
        }
    }

    val invokedCartInfo = readSheetType(sheetType)
    if (invokedCartInfo is FragranceControlSheetType.Cart) {
        WithEasyReplenishFlow {
            CartSheet(
                data = invokedCartInfo,
                closeBottomSheet = onNavigate,
                dismiss = dismissSheet,
                orderHandle = getBayFragrances(bayFragranceMap)[getSelectedBay(bayIndex)]?.entity?.productHandle,
                bayIndex = getSelectedBay(bayIndex)
            )
        }
    }

    val checkProductDetailSheet = readSheetType(sheetType)
    if (checkProductDetailSheet is FragranceControlSheetType.ProductDetail) {
        WithEasyReplenishFlow {
            ProductDetailSheet(
                closeBottomSheet = onNavigate,
                isProductNotifyMeBannerVisible = checkProductDetailSheet.notifyMeBanner,
                dismiss = dismissSheet
            )
        }
    }

    val fromScreenMatchSheetType = readSheetType(sheetType)
    if (fromScreenMatchSheetType is FragranceControlSheetType.LearnAboutSubscription) {
        WithEasyReplenishFlow {
            LearnAboutAutomaticShipmentSheet(
                sheet = readSheetType(sheetType) as? FragranceControlSheetType.LearnAboutSubscription,
                onNavigate = onNavigate
            )
        }
    }

    val invinokedSheetType = readSheetType(sheetType)
    if (invinokedSheetType is FragranceControlSheetType.ShipNowSheet) {
        WithEasyReplenishFlow {
            ShipNowSheet(
                sheet = invinokedSheetType,
                onNavigate = onNavigate
            )
        }
    }

    val opendSheetType = readSheetType(sheetType)

    if (opendSheetType is FragranceControlSheetType.SheetBayDetails) {
        WithEasyReplenishFlow {
            EasyReplenishmentDetailSheet(
                sheet = opendSheetType,
                onSheetEvent = onNavigate
            )
        }
    }

    val finalizedSheetType = readSheetType(sheetType)
    if (finalizedSheetType is FragranceControlSheetType.BayConfigSelection) {
        WithEasyReplenishFlow {
            DiffuserBayConfigSelectionSheet(
                sheet = finalizedSheetType,
                onNavigate = onNavigate
            )
        }
    }

    val selectedOpenSheetType = readSheetType(sheetType)
    if (selectedOpenSheetType == FragranceControlSheetType.UnsubscribeSuccess) {
        WithEasyReplenishFlow {
            CancelledSubscriptionInfoSheet(
                closeBottomSheet = onNavigate
            )
        }
    }

    val openFinalSheetType = readSheetType(sheetType)
    if (openFinalSheetType is FragranceControlSheetType.ProductSheetType) {
        WithEasyReplenishFlow {
            ProductSheet(
                sheet = openFinalSheetType,
                onSheetEvent = onNavigate
            )
        }
    }

    val initiateParentRequest = readSheetType(sheetType)
    if (initiateParentRequest is FragranceControlSheetType.TrackOrderPackage) {
        // Unlike the other web views, the tracking URL comes from the sheet type itself, and no
        // title is passed.
        InAppWebView(
            url = initiateParentRequest.url,
            closeBottomSheet = dismissSheet,
            customUserAgent = WebViewConfig.customUserAgent
        )
    }

    val invokeSheetClearSheetType = readSheetType(sheetType)
    if (invokeSheetClearSheetType == FragranceControlSheetType.OutOfStockProduct) {
        InfoMessageBottomSheet(
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.paddingXlarge
            ),
            title = stringResource(StringIds.out_of_stock_title),
            subtitle = stringResource(StringIds.out_of_stock_description),
            secondaryButtonText = stringResource(GlobalStrings.global_okay),
            onSecondaryButtonClick = {
                onOutOfStockOkay(onNavigate)
            }
        )
    }
    val inviokeShowDefaultSheetType = readSheetType(sheetType)
    if (inviokeShowDefaultSheetType is FragranceControlSheetType.TimerSheetArgs) {
        // The product list view model is built with parameters taken from the timer sheet
        // arguments.
        val productListDetailViewModel = koinViewModel<ProductListDetailViewModel>(
            parameters = {
                productListDetailParameters(inviokeShowDefaultSheetType)
            }
        )
        WithEasyReplenishFlow {
            ProductListDetailSheet(
                productListDetailViewModel = productListDetailViewModel,
                closeBottomSheet = onNavigate
            )
        }
    }
}
