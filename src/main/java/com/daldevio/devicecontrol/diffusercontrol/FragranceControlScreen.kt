/*
 * Renders the body of the fragrance control screen's bottom sheet and holds small helpers that
 * read or write Compose state and turn sheet actions into new sheet types. recomposeSheetContent
 * reads the current FragranceControlSheetType in a series of independent checks, and the check
 * that matches composes its sheet with callbacks wired to the view model or to onNavigate. Most
 * sheets move on by passing a new sheet type to onNavigate. For example, a product detail can lead
 * to a cart, and checkout returns to FragranceRuntime(true), so the caller decides what is shown
 * next. Timer and conflict sheets instead call FragranceControlViewModel directly, always
 * dismissing the sheet before the model call. The State holders come from the caller, and text,
 * recompose and orderPlaced are MutableState holders that the sheets here hand on for writing.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.navigation.NavHostController
import com.bumptech.glide.Glide
import com.daldevio.base.entities.DiffuserBayType
import com.skydoves.landscapist.glide.GlideImage
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import com.daldevio.base.R
import unnamed.DiffuserBayFragrance
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.ScentNotes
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
import unnamed.FragranceUsageBottomSheet
import unnamed.FragranceUsageData
import unnamed.TimerBottomSheet
import com.daldevio.devicecontrol.immersive.initializeShipNow
import com.daldevio.devicecontrol.immersive.initializeUnsubscribe
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination
import org.koin.core.parameter.parametersOf
import unnamed.AlwaysOnAwayModeConflictSheet
import unnamed.StartAlwaysOnScheduleStopConflictSheet
import unnamed.StopScheduleConflictSheet
import unnamed.TimerAwayModeConflictSheet
import unnamed.TimerFutureScheduleConflictBottomSheet
import unnamed.TimerRunningScheduleConflictBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import unnamed.DateFormatters
import unnamed.toProductDetail
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import java.time.LocalDateTime
import unnamed.SubscriptionInfoSheet
import unnamed.CancelledSubscriptionInfoSheet
import android.content.Context
import androidx.compose.ui.unit.Dp
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.shareFragrance
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import com.daldevio.datasources.entity.subscriptions.Order
import kotlin.reflect.KFunction
import unnamed.ProductDetail
import unnamed.PurchaseSelection

/**
 * Bottom sheet content of the fragrance control screen, chosen by the current sheet type.
 */
@Composable
fun recomposeSheetContent(
    timerRequestState: State<TimerRequestState>,
    fragranceControlViewModel: FragranceControlViewModel,
    fromScreen: AnalyticsAppFlow,
    lifecycleOwner: LifecycleOwner,
    dismissSheet: () -> Unit,
    onSheetEvent: (String, DiffuserModel) -> Unit,
    onNavigate: (FragranceControlSheetType) -> Unit,
    sheetType: State<FragranceControlSheetType?>,
    fragranceCoordinatorState: State<AutoAlternateFragrances>,
    bayIndex: State<DiffuserBayType>,
    uiState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    text: MutableState<String?>,
    onStartFragranceRuntimeSheet: () -> Unit,
    openCurrentSheet: () -> Unit,
    bayFragranceMap: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    recompose: MutableState<Boolean>,
    onNavigateToScentNotes: (FragranceControlSheetType) -> Unit,
    onBayIndexChange: (DiffuserBayType) -> Unit,
    promptSheetType: State<FragranceControlPromptType?>,
    orderPlaced: MutableState<Boolean>
) {
    // Each block reads sheetType.value again while composing, so any change to the sheet type
    // recomposes this function and a different block can match.
    val inviokeTimerSheetType = sheetType.value
    val timerSheetType = inviokeTimerSheetType == FragranceControlSheetType.Timer
    if (timerSheetType) {
        // With multi-bay oscillation driven by the timer, the timer belongs to the bay that is diffusing now
        val isTimerForSelectedBay =
            if (fragranceCoordinatorState.value.isDiffuserDiffusionModeOscillationMultiBay() &&
                fragranceCoordinatorState.value.diffuserOscillation?.state?.controllingFeature == "timer"
            ) {
                // With timer-driven multi-bay oscillation, the bay that is diffusing now decides
                // ownership. If the diffusing bay's index differs from the selected bay's
                // bayIndex, no existing timer is shown for the selected bay.
                fragranceCoordinatorState.value.getCurrentlyDiffusingBayIndex() ==
                    bayIndex.value.bayIndex
            } else {
                // Otherwise the timer counts only when the active bay is the selected bay itself.
                uiState.value.activeBay == bayIndex.value
            }
        // Becomes a (startTime, endTime) pair only when the active controller is a TimerController
        // owned by the selected bay and a timer is present. In every other case it is null, and
        // the timer sheet opens with no running timer.
        val existingTimer = uiState.value
            .takeIf { it.activeController is TimerController && isTimerForSelectedBay }
            ?.timer
            ?.let { it.startTime to it.endTime }
        // The effect is keyed on the pair, so onSyncTimerState runs again whenever a timer
        // appears, changes its times or goes away, and not on every recomposition.
        LaunchedEffect(existingTimer) {
            onSyncTimerState(fragranceControlViewModel, timerRequestState)
        }
        // The same event object is logged as a screen view here and handed to the cancel path, so
        // both refer to one timer screen instance.
        val timerScreenEvent = TimerScreenEvent(fromScreen)
        AnalyticsScreenLog(timerScreenEvent, lifecycleOwner)
        // The loading flag follows the request state. The start value is divided by 1000 because
        // onChangeTimer takes seconds, as the Conflict path passes durationInSeconds to it. For
        // example, 1_800_000 becomes 1_800.
        TimerBottomSheet(
            isShowed = timerRequestState.value is TimerRequestState.Loading,
            timerData = existingTimer,
            onStartTimer = {
                fragranceControlViewModel.onChangeTimer(it / 1000)
            },
            onStopTimer = {
                onCancelTimerTapped(fragranceControlViewModel, timerScreenEvent)
            },
            onHideBottomSheet = dismissSheet
        )
    }

    val inviokeFaqSheetType = sheetType.value
    // The FAQ sheet opens at the id held in text. Closing goes through onSheetDismissed with that
    // same holder and the dismiss callback.
    if (inviokeFaqSheetType == FragranceControlSheetType.FragranceFaq) {
        FragranceFAQBottomSheet(
            openWithFaqId = getStringValue(text),
            logEvent = fragranceControlViewModel::logEvent,
            onCloseClick = {
                onSheetDismissed(dismissSheet, text)
            }
        )
    }


    val invokeClearSheetTypeInf = sheetType.value
    // The runtime type carries its own force-reload flag, which is handed to the runtime sheet.
    if (invokeClearSheetTypeInf is FragranceControlSheetType.FragranceRuntime) {
        // Builds the runtime data for the selected bay from the current bay map. A null result
        // means there is nothing to show for this bay.
        val fragranceRuntimeBundle = rememberFragranceRuntimeBundle(
            bayFragranceMap.value,
            bayIndex.value
        )
        // dismissSheet is called while composing, and return leaves the whole function for this
        // pass, so no later block is composed.
        if (fragranceRuntimeBundle == null) {
            dismissSheet()
            return
        }
        // The usage sheet needs both the remote flag and a known remaining percentage. If either
        // is missing, for example a null percentage, the full runtime sheet is used instead.
        if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled() &&
            fragranceRuntimeBundle.bayFragrance.fragranceRemainingPercentage != null
        ) {
            // Arguments are positional: start-runtime callback, swap callback, a FAQ link that
            // navigates to the FAQ sheet, usage data fixed to the HOME diffuser type, the logger,
            // and a modifier that dismisses on slide-down.
            FragranceUsageBottomSheet(
                onStartFragranceRuntimeSheet,
                openCurrentSheet,
                { onNavigate(FragranceControlSheetType.FragranceFaq) },
                FragranceUsageData(
                    fragranceRuntimeBundle.runtimeData.currentRuntime,
                    fragranceRuntimeBundle.runtimeData.refillTimestamp,
                    DiffuserType.HOME
                ),
                fragranceControlViewModel::logEvent,
                Modifier.smoothSlideDownToClose(dismissSheet)
            )
        } else {
            // A bay with no fragrance reports an expected life of 0 hours. More info hands the
            // recompose holder to enableFlag. "Need order sooner" opens Ship Now at the SHIP_IT
            // step, with a delivery date computed from the current time and the upcoming order's
            // id.
            FragranceRuntimeBottomSheet(
                onMoreInfoClick = {
                    enableFlag(recompose)
                },
                onSwapFragranceClick = openCurrentSheet,
                fragranceRuntimeData = fragranceRuntimeBundle.runtimeData,
                expectedFragranceLife = fragranceRuntimeBundle.bayFragrance.fragrance?.expectedLifeHours ?: 0,
                // The sheet's order and shop taps open the matching sheet of this screen.
                onViewOrderClicked = { onNavigate(FragranceControlSheetType.OrderHistory) },
                onRecommendedFragranceCallback = { fragrances, fragrance, event ->
                    onNavigate(FragranceControlSheetType.ProductDetail(fragrances, fragrance, parentViewName = event.screenName))
                },
                onOrderProductCallback = { fragrance, upcomingOrder, event ->
                    onNavigate(FragranceControlSheetType.ProductDetail(emptyList(), fragrance, upcomingOrder, parentViewName = event.screenName))
                },
                onUpcomingOrderCallback = { fragrances, fragrance, event ->
                    onNavigate(FragranceControlSheetType.ProductDetail(fragrances, fragrance, parentViewName = event.screenName))
                },
                onPurchaseCallback = { upcomingOrder, purchaseWithProduct ->
                    onNavigate(FragranceControlSheetType.UpcomingOrderFragranceDetail(upcomingOrder, purchaseWithProduct))
                },
                onNeedOrderSoonerCallback = { upcomingOrder ->
                    onNavigate(FragranceControlSheetType.ShipOrderNow(ShipNowFlowStep.SHIP_IT, Order.calculateDeliveryDate(LocalDateTime.now()), upcomingOrder.order.id))
                },
                onHideBottomSheet = dismissSheet,
                initialDataSet = invokeClearSheetTypeInf.forceGetInitialData
            )
        }
    }


    val isSheetDismissed = sheetType.value
    // Opens the device-offline help article, whose URL comes from remote feature flags.
    if (isSheetDismissed == FragranceControlSheetType.DiffuserOfflineTroubleshoot) {
        InAppWebView(
            urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline,
            onCloseButtonClicked = dismissSheet,
            topBarTitle = stringResource(R.string.title_faq),
        )
    }

    val rerunSheetType = sheetType.value
    // The auto-alternate information sheet takes no arguments or callbacks from this screen.
    if (rerunSheetType == FragranceControlSheetType.AutoAlternateFragrancesInformation) {
        AutoAlternateFragrancesInfoSheet()
    }

    val isSuggestedSheetTypeNew = sheetType.value
    if (isSuggestedSheetTypeNew == FragranceControlSheetType.ScentNotes) {
        // The scent notes sheet uses the selected bay's fragrance. When the bay has none, this
        // block composes nothing.
        val entity = bayFragranceMap.value[bayIndex.value]?.fragrance
        if (entity != null) {
            // An unknown fragrance gets the generic content. Otherwise each notes string becomes a
            // one-item list that is dropped when blank, so a blank topNotes gives an empty top
            // list. The description falls back to an empty string.
            ScentNotesBottomSheet(
                if (entity.isUnknown()) {
                    ScentNotesBottomSheetData.UnknownFragrance
                } else {
                    ScentNotesBottomSheetData.Fragrance(
                        fragranceName = entity.name,
                        description = entity.description.orEmpty(),
                        scentNotes = ScentNotes(
                            listOf(entity.topNotes).filter { it.isNotBlank() },
                            listOf(entity.middleNotes).filter { it.isNotBlank() },
                            listOf(entity.bottomNotes).filter { it.isNotBlank() }
                        ),
                        scentTypes = entity.scentTypes,
                        productHandle = entity.productHandle,
                        fragranceCode = entity.fragranceVialCode,
                    )
                },
                dismissSheet,
                {
                    // The learn-more action and the bay action both receive live objects: the
                    // current entity, and the bayIndex State rather than its value.
                    onLearnAboutScentNotes(fragranceControlViewModel, onNavigateToScentNotes, entity)
                },
                {
                    invokeWithSelectedBay(onBayIndexChange, bayIndex)
                },
                fragranceControlViewModel::logEvent
            )
        }
    }

    val invokeSheetType = sheetType.value
    // Opens the scent-notes education article from remote flags, titled with the scent-notes web
    // view string.
    if (invokeSheetType == FragranceControlSheetType.LearnMoreAboutFragrances) {
        InAppWebView(
            urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes,
            onCloseButtonClicked = dismissSheet,
            topBarTitle = stringResource(R.string.scent_notes_learn_about_scents_web_view_title)
        )
    }

    val sheetMapType = sheetType.value
    // The conflict sheet shown depends on promptSheetType. A null prompt or any value not listed
    // composes nothing.
    if (sheetMapType == FragranceControlSheetType.DefaultAndScheduleControllerConflict) {
        when (promptSheetType.value) {
            // Both schedule conflicts confirm the same way: dismiss, then turn the heater on
            // through the view model.
            FragranceControlPromptType.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE ->
                StartAlwaysOnScheduleStopConflictSheet(
                    onCancelClick = dismissSheet,
                    onStartClick = {
                        dismissAndTurnOnHeater(dismissSheet, fragranceControlViewModel)
                    }
                )

            FragranceControlPromptType.TURN_OFF_SCHEDULE ->
                StopScheduleConflictSheet(
                    onCancelClick = dismissSheet,
                    onStopScheduleClick = {
                        dismissAndTurnOnHeater(dismissSheet, fragranceControlViewModel)
                    }
                )

            // Turning off away mode hands the diffuser id and model to onSheetEvent after
            // dismissing.
            FragranceControlPromptType.AWAY_MODE_ACTIVE ->
                AlwaysOnAwayModeConflictSheet(
                    onCloseClick = dismissSheet,
                    onTurnOffAwayModeClick = {
                        invokeThenPassDiffuser(dismissSheet, onSheetEvent, fragranceControlViewModel)
                    }
                )

            else -> Unit
        }
    }

    val sheetMapTypeFSC = sheetType.value
    if (sheetMapTypeFSC == FragranceControlSheetType.StartTimerConflict) {
        // Only a Conflict state shows a conflict sheet. Loading keeps a box filling 40% of the
        // space so the sheet keeps its size, and any other state dismisses the sheet while
        // composing.
        when (val timerState = timerRequestState.value) {
            is TimerRequestState.Conflict -> {
                when (timerState.conflictType) {
                    // The Conflict captured in timerState is what the confirm button passes on, so
                    // the duration applied is the one the conflict was raised for.
                    TimerConflictType.RUNNING_SCHEDULE_CONFLICT ->
                        TimerRunningScheduleConflictBottomSheet(
                            timerRequestState = timerRequestState.value,
                            onCancelClick = dismissSheet,
                            onStartTimerClick = {
                                applyRequestedTimer(dismissSheet, fragranceControlViewModel, timerState)
                            }
                        )

                    // Handled the same way as the running-schedule case, through
                    // applyRequestedTimerAfterPrompt.
                    TimerConflictType.FUTURE_SCHEDULE_CONFLICT ->
                        TimerFutureScheduleConflictBottomSheet(
                            timerRequestState = timerRequestState.value,
                            onCancelClick = dismissSheet,
                            onStartTimerClick = {
                                applyRequestedTimerAfterPrompt(dismissSheet, fragranceControlViewModel, timerState)
                            }
                        )

                    // Away mode blocks the timer, so the action hands the diffuser to onSheetEvent
                    // instead of starting the timer.
                    TimerConflictType.AWAY_MODE_ACTIVE ->
                        TimerAwayModeConflictSheet(
                            onCloseClick = dismissSheet,
                            onTurnOffAwayModeClick = {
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

    val readSheetTypeSheet = sheetType.value
    if (readSheetTypeSheet == FragranceControlSheetType.OrderHistory) {
        // orderPlaced is passed as the flag that the order history screen's sheet changes are
        // written into.
        WithEasyReplenishFlow {
            OrderHistorySection(
                onBack = dismissSheet,
                showBottomNavState = orderPlaced,
            )
        }
    }

    val invokedCartInfo = sheetType.value
    // The bay map and the selected bay are passed as State, so the cart reads the current
    // fragrance name when it composes rather than when this block ran.
    if (invokedCartInfo is FragranceControlSheetType.Cart) {
        WithEasyReplenishFlow {
            CartSheetContent(
                cart = invokedCartInfo,
                onEvent = onNavigate,
                onDismiss = dismissSheet,
                selectedBayFragrances = bayFragranceMap,
                selectedBayType = bayIndex
            )
        }
    }

    val checkProductDetailSheet = sheetType.value
    // The product detail sheet type carries everything the detail screen needs, including the
    // purchase option, purchase and upcoming order it was opened with.
    if (checkProductDetailSheet is FragranceControlSheetType.ProductDetail) {
        WithEasyReplenishFlow {
            ProductDetailSheetContent(
                onEvent = onNavigate,
                productDetail = checkProductDetailSheet,
                onDismiss = dismissSheet
            )
        }
    }

    val fromScreenMatchSheetType = sheetType.value
    // The State itself is passed on, and the content casts it again, so the sheet shows only while
    // the type is still LearnAboutSubscription.
    if (fromScreenMatchSheetType is FragranceControlSheetType.LearnAboutSubscription) {
        WithEasyReplenishFlow {
            RecommendedSheetContent(
                currentModePage = sheetType,
                onEvent = onNavigate
            )
        }
    }

    val invinokedSheetType = sheetType.value
    // Ship Now receives the whole sheet type. Its flow step changes by navigating to a new
    // ShipOrderNow value.
    if (invinokedSheetType is FragranceControlSheetType.ShipOrderNow) {
        WithEasyReplenishFlow {
            ShipNowSheetContent(
                shipNow = invinokedSheetType,
                onEvent = onNavigate
            )
        }
    }

    val opendSheetType = sheetType.value

    // Managing an order item needs the upcoming order together with the purchase and its product.
    if (opendSheetType is FragranceControlSheetType.UpcomingOrderFragranceDetail) {
        WithEasyReplenishFlow {
            ManageOrderItemSheetContent(
                sheetBayDetails = opendSheetType,
                onEvent = onNavigate
            )
        }
    }

    val finalizedSheetType = sheetType.value
    // The unsubscribe type holds the order, address and subscription data that start the
    // unsubscribe view model.
    if (finalizedSheetType is FragranceControlSheetType.Unsubscribe) {
        WithEasyReplenishFlow {
            UnsubscribeSheetContent(
                bayConfigSelection = finalizedSheetType,
                onEvent = onNavigate
            )
        }
    }

    val selectedOpenSheetType = sheetType.value
    // The cancelled-subscription sheet is given onNavigate as its close action.
    if (selectedOpenSheetType == FragranceControlSheetType.UnsubscribeSuccess) {
        WithEasyReplenishFlow {
            CancelledSubscriptionInfoSheet(
                closeBottomSheet = onNavigate
            )
        }
    }

    val openFinalSheetType = sheetType.value
    // A non-null sheet type from the swap sheet is navigated to, and null dismisses the sheet.
    if (openFinalSheetType is FragranceControlSheetType.SwapFragranceProduct) {
        WithEasyReplenishFlow {
            SwapSheetContent(
                sheetType = openFinalSheetType,
                onSheetClick = { it?.let(onNavigate) ?: dismissSheet() }
            )
        }
    }

    val initiateParentRequest = sheetType.value
    if (initiateParentRequest is FragranceControlSheetType.TrackOrderPackage) {
        // The tracking URL comes from the sheet type, and unlike the help article views no title
        // is set.
        InAppWebView(
            urlToLoad = initiateParentRequest.trackingUrl,
            onCloseButtonClicked = dismissSheet
        )
    }

    val invokeSheetClearSheetType = sheetType.value
    if (invokeSheetClearSheetType == FragranceControlSheetType.OutOfStockProduct) {
        // An informational sheet whose only button dismisses it.
        InfoMessageBottomSheet(
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.paddingXlarge
            ),
            title = stringResource(R.string.out_of_stock_title),
            message = stringResource(R.string.out_of_stock_description),
            primaryButtonText = stringResource(R.string.global_okay),
            onConfirmationClick = dismissSheet
        )
    }
    val inviokeShowDefaultSheetType = sheetType.value
    if (inviokeShowDefaultSheetType is FragranceControlSheetType.ProductListDetail) {
        // The view model is built from Koin with destination args holding this sheet's product
        // list and null as the second argument.
        val productListDetailViewModel = koinViewModel<ProductListDetailViewModel>(
            parameters = {
                parametersOf(ProductListDetailDestination.ProductListDetailDestinationArgs(inviokeShowDefaultSheetType.productList, null))
            }
        )
        WithEasyReplenishFlow {
            // As with swap, a null sheet type from the list dismisses and any other type
            // navigates.
            ProductListDetailContent(
                onSheetClick = { it?.let(onNavigate) ?: dismissSheet() },
                model = productListDetailViewModel
            )
        }
    }
}

/**
 * Each sheet change inside the order history is handed to setFlag with showBottomNavState. The
 * screen runs embedded rather than as its own destination.
 */
@Composable
private fun OrderHistorySection(
    onBack: () -> Unit,
    showBottomNavState: MutableState<Boolean>
) {
    // onBack is passed both as onBackClicked and as onClose, so both paths leave the same way.
    OrderHistoryScreen(
        onBackClicked = onBack,
        isEmbedded = true,
        onSheetChanged = { setFlag(showBottomNavState, it) },
        onClose = onBack
    )
}

/**
 * Checkout completion returns to the runtime sheet with true. A recommended fragrance tap opens
 * its product detail with the "Cart Screen" parent view name.
 */
@Composable
private fun CartSheetContent(
    cart: FragranceControlSheetType.Cart,
    onEvent: (FragranceControlSheetType) -> Unit,
    onDismiss: () -> Unit,
    selectedBayFragrances: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    selectedBayType: State<DiffuserBayType>
) {

    // The current fragrance name is an empty string when the selected bay has no entry or no
    // fragrance.
    CartBottomSheet(
        currentFragranceName = selectedBayFragrances.value[getSelectedBay(selectedBayType)]?.fragrance?.name.orEmpty(),
        recommendedFragrances = cart.recommendedFragrances,
        productData = cart.productData,
        productPurchaseOption = cart.productPurchaseOption,
        onCheckoutCompleted = { emitDiffusingSheet(onEvent) },
        onRecommendedFragrancesClick = { recommendedFragrances, recommendedFragrance ->
            openRecommendedFragrance(onEvent, recommendedFragrances, recommendedFragrance)
        },
        onHideBottomSheet = onDismiss,
        parentViewName = cart.parentViewName,
        diffuserType = DiffuserType.HOME
    )
}

@Composable
private fun ProductDetailSheetContent(
    onEvent: (FragranceControlSheetType) -> Unit,
    productDetail: FragranceControlSheetType.ProductDetail,
    onDismiss: () -> Unit
) {
    // Remembered per onEvent, so back always returns to FragranceRuntime(true) without making a
    // new lambda on each recomposition.
    val onBack = remember(onEvent) {
        { emitOscillationSheet(onEvent) }
    }

    // Swap mode needs both the SWAP option and a purchase. For example, SWAP with a null purchase
    // falls through to the add-to-cart or upcoming-order branches.
    val isSwap = productDetail.initialProductPurchaseOption == ProductPurchaseOption.SWAP && productDetail.purchase != null
    // In swap mode with an upcoming order, closing goes back to the swap product sheet. Otherwise
    // this stays null and closing falls back to onDismiss.
    val secondaryAction: (() -> Unit)? = if (isSwap) {
        productDetail.upcomingOrder?.let {
            {
                emitPurchaseSheet(onEvent, productDetail, it)
            }
        }
    } else null
    // isSwap already required a non-null purchase, so the purchase!! in the swap branch holds.
    // Swapping is disabled inside the swap flow itself. With no upcoming order, picking a product
    // and option leads on to the cart.
    val sheetParams = if (isSwap) {
        ProductDetailSheetParams(
            source = ProductDetailViewState.Swap(productDetail.purchase!!),
            text = stringResource(R.string.global_swap),
            isSwapEnabled = false
        )
    } else if (productDetail.upcomingOrder == null) {
        ProductDetailSheetParams(
            source = ProductDetailViewState.AddToCart,
            text = stringResource(R.string.add_to_cart),
            isSwapEnabled = true,
            onProductSelected = { product, option ->
                emitBuyOptionSheet(onEvent, productDetail, product, option)
            }
        )
    } else {
        // Here upcomingOrder is non-null, so its next order date is formatted into the "add to
        // upcoming order" label.
        val dateString = productDetail.upcomingOrder.order.scheduledAt?.format(DateFormatters.dateFormatter()).orEmpty()
        ProductDetailSheetParams(
            source = ProductDetailViewState.ProductDetailSource(productDetail.upcomingOrder.order),
            text = stringResource(R.string.add_to_upcoming_order, dateString),
            isSwapEnabled = true
        )
    }

    // The action button opens the subscription explainer, which wraps this same detail so it can
    // come back here.
    ProductDetailScreen(
        productDetail = productDetail.fragrance.toProductDetail(),
        config = sheetParams,
        onClose = secondaryAction ?: onDismiss,
        onBack = onBack,
        option = productDetail.initialProductPurchaseOption,
        onAction = {
            emitLearnAboutSubscription(onEvent, productDetail)
        }
    )
}

/**
 * If the sheet type has changed by the time this composes, nothing is shown. Continuing reopens
 * the detail sheet that led here.
 */
@Composable
private fun RecommendedSheetContent(
    currentModePage: State<FragranceControlSheetType?>,
    onEvent: (FragranceControlSheetType) -> Unit
) {

    (currentModePage.value as? FragranceControlSheetType.LearnAboutSubscription)?.let { sheet ->
        SubscriptionInfoSheet.Content { emitRecommendedSheet(onEvent, sheet) }
    }
}

@Composable
private fun ShipNowSheetContent(
    shipNow: FragranceControlSheetType.ShipOrderNow,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    // The view model comes from Koin and is set up for this order by the effect below.
    val viewModel: ShipNowViewModel = koinViewModel()

    // Runs once per order, not on every recomposition. A new order cancels the running effect
    // and starts it again.
    LaunchedEffect(shipNow.orderId) {
        initializeShipNow(viewModel, shipNow)
    }

    // Placing the order emits a new ShipOrderNow at SUCCESS with the same date and order id. The
    // effect key is unchanged, so initialization does not run again. Closing returns to
    // FragranceRuntime(false).
    ShipNowScreen(
        flowStep = shipNow.shipNowFlowStep,
        estimatedDeliveryDate = shipNow.estimatedDeliveryDate,
        onOrderPlaced = { emitShipNowSheet(onEvent, shipNow) },
        onCloseClick = { emitDiffusingSheetFalse(onEvent) },
        viewModel = viewModel
    )
}

/**
 * Swap opens the swap product sheet for this order item. Removing the product returns to
 * FragranceRuntime(true).
 */
@Composable
private fun ManageOrderItemSheetContent(
    sheetBayDetails: FragranceControlSheetType.UpcomingOrderFragranceDetail,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    // ONE_TIME unless the product's purchase type is SUBSCRIPTION.
    val purchaseOption = if (sheetBayDetails.purchaseWithProduct.purchase.type != PurchaseType.SUBSCRIPTION) {
        ProductPurchaseOption.ONE_TIME
    } else {
        ProductPurchaseOption.SUBSCRIPTION
    }
    // The unsubscribe callback can emit nothing when the order has no scheduled date.
    val product = sheetBayDetails.purchaseWithProduct
    // onViewQueue is non-null exactly when isQueueEnabledForCustomer is true. Both come from
    // the same flag and option check, so they always agree.
    ManageOrderItemScreen(
        onSwapFragrance = {
            emitPurchaseSheetFromBay(onEvent, sheetBayDetails)
        },
        onViewQueue = if (FeatureFlags.Remote.isNativeSubsEnabled() && purchaseOption != ProductPurchaseOption.ONE_TIME) {
            { emitProductListSheet(onEvent, it) }
        } else {
            null
        },
        onUnsubscribe = {
            emitSubscriptionSheet(onEvent, sheetBayDetails)
        },
        onProductRemoved = {
            emitDiffusingSheetTrue(onEvent)
        },
        purchaseData = product,
        purchaseOption = purchaseOption,
        orderId = sheetBayDetails.upcomingOrder.order.id,
        isQueueEnabledForCustomer = FeatureFlags.Remote.isNativeSubsEnabled() && purchaseOption != ProductPurchaseOption.ONE_TIME
    )
}

@Composable
private fun UnsubscribeSheetContent(
    bayConfigSelection: FragranceControlSheetType.Unsubscribe,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    // The view model comes from Koin and is initialized from the sheet type by the effect below.
    val viewModel: UnsubscribeOrderViewModel = koinViewModel()

    // Restarts the effect when the order, the address or the subscription list changes.
    LaunchedEffect(bayConfigSelection.orderId, bayConfigSelection.addressId, bayConfigSelection.subscriptions) {
        initializeUnsubscribe(bayConfigSelection, viewModel)
    }

    // A completed unsubscribe opens the success sheet. Both the dive-and-save and cancel paths
    // return to FragranceRuntime(false).
    UnsubscribeConfirmFragrancesScreen(
        onUnsubscribed = { emitUnsubscribeSuccessSheet(onEvent) },
        onOpenDiveAndSave = { emitDiffusingSheetFalse(onEvent) },
        onCancelClick = { emitDiffusingSheetFalseAlt(onEvent) },
        hasBottomBar = true,
        viewModel = viewModel
    )
}

// This part of the screen file holds small state readers and setters and the callbacks
// that emit the sheet for each action.

@Composable
private fun WithEasyReplenishFlowLambda(
    content: @Composable () -> Unit,
) {
    // Composes the content as given, adding no layout or state.
    content()
}

fun runAction(action: () -> Unit) {
    action()
}

// Returns the value unchanged, used as a key selector.
fun identityKey(value: Any?): Any? {
    return value
}

/**
 * Like the other one-line readers below, this returns state.value. Called during composition, it
 * subscribes the caller to changes of that state.
 */
fun getTimerRequestState(state: State<TimerRequestState>): TimerRequestState {
    return state.value
}

fun readDp(state: State<Dp>): Dp {
    return state.value
}

fun isToggleOn(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes false through setFlag rather than assigning the value directly.
 */
fun clearFlag(state: MutableState<Boolean>) {
    setFlag(state, false)
}

fun setToggleOn(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun getDetectedSmartVial(state: State<DetectedSmartVialData>): DetectedSmartVialData {
    return state.value
}

fun getAutoAlternateFragrances(state: State<AutoAlternateFragrances>): AutoAlternateFragrances {
    return state.value
}

/**
 * Order matters: the sheet is dismissed before the heater is turned on, so the sheet is gone
 * before the model call runs.
 */
fun dismissAndTurnOnHeater(onDismiss: () -> Unit, model: FragranceControlViewModel) {
    onDismiss()
    model.onToggleHeaterState(true)
}

fun getBottomPadding(state: State<Dp>): Dp {
    return state.value
}

/**
 * Runs the action first, then passes the model's diffuser id and model to the callback, which
 * recomposeSheetContent wires to onSheetEvent.
 */
fun invokeThenSendDiffuserId(
    action: () -> Unit,
    sendDiffuser: (String, DiffuserModel) -> Unit,
    model: FragranceControlViewModel,
) {
    action()
    sendDiffuser(model.diffuserId, model.diffuserModel)
}

fun getPrimaryFunctionReference(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

/**
 * The padding is read at call time, so a caller in composition gets the current bottom padding and
 * recomposes when it changes.
 */
fun addBottomPadding(state: State<Dp>, modifier: Modifier): Modifier {
    return modifier.padding(bottom = getBottomPadding(state))
}

fun applyRequestedTimer(
    onDismiss: () -> Unit,
    model: FragranceControlViewModel,
    state: TimerRequestState,
) {
    // Dismissing comes first, so the sheet closes before the timer request is sent again.
    onDismiss()
    // Callers must pass a TimerRequestState.Conflict; any other state makes this cast throw
    // ClassCastException, and by then onDismiss has already run.
    model.onChangeTimer((state as TimerRequestState.Conflict).durationInSeconds, true)
}

fun getSecondaryFunctionReference(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

/**
 * The vial code is null when there is no bay fragrance or it has no fragrance, and it is still
 * passed to shareFragrance.
 */
fun shareBayFragrance(
    context: Context,
    fragranceName: String,
    bayFragrance: DiffuserBayFragrance?,
    event: DefaultScreenViewedEvent?,
    sendEvent: (Any?) -> Unit,
) {
    val fragranceVialCode = bayFragrance?.fragrance?.fragranceVialCode
    // shareFragrance hands back an event generator, which is used only through sendShareEvent.
    shareFragrance(context, fragranceName, fragranceVialCode) { analyticsEventGenerator ->
        sendShareEvent(event, sendEvent, analyticsEventGenerator)
    }
}

fun applyRequestedTimerAfterPrompt(
    onDismiss: () -> Unit,
    model: FragranceControlViewModel,
    state: TimerRequestState,
) {
    onDismiss()
    // As above, only a Conflict state is valid here, and the sheet is dismissed before the cast
    // is checked.
    model.onChangeTimer((state as TimerRequestState.Conflict).durationInSeconds, true)
}

/**
 * Sends nothing when event is null. Otherwise the generator is called with the event and null, and
 * its result is sent.
 */
fun sendShareEvent(
    event: DefaultScreenViewedEvent?,
    sendEvent: (Any?) -> Unit,
    analyticsEventGenerator: (DefaultScreenViewedEvent, Any?) -> Any?,
) {
    if (event != null) {
        sendEvent.invoke(analyticsEventGenerator.invoke(event, null))
    }
}

/**
 * Same order as invokeThenSendDiffuserId: the action runs, then the diffuser id and model are
 * passed on. The away-mode prompt for Always On uses it.
 */
fun invokeThenPassDiffuser(
    action: () -> Unit,
    sendDiffuser: (String, DiffuserModel) -> Unit,
    model: FragranceControlViewModel,
) {
    action()
    sendDiffuser(model.diffuserId, model.diffuserModel)
}

fun runIgnoringFlag(action: () -> Unit, value: Boolean) {
    action()
}

fun onToggleChanged(state: MutableState<Boolean>, value: Boolean) {
    setToggleOn(state, value)
}

/**
 * The multi-bay oscillation check is read from the state when the call is made, not when the
 * lambda was built.
 */
fun openDiffusionMode(
    open: (DiffuserBayType, Boolean) -> Unit,
    bayType: DiffuserBayType,
    state: State<AutoAlternateFragrances>,
) {
    open(bayType, getAutoAlternateFragrances(state).isDiffuserDiffusionModeOscillationMultiBay())
}

/**
 * Emits the runtime sheet with its flag set to true. Product detail uses it as its back action.
 */
fun emitOscillationSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

fun invokeAndLogAutoAlternateInfo(
    openInfo: () -> Unit,
    model: DiffusionModeViewModel,
    event: DefaultScreenViewedEvent?,
) {
    // The info is opened before the tap is logged with the given event.
    openInfo()
    model.logAutoAlternateFragrancesInfoIconTapped(event)
}

/**
 * The parent view name is fixed to "Cart Screen" because this opens from the cart's
 * recommendations.
 */
fun openRecommendedFragrance(
    onSheet: (FragranceControlSheetType) -> Unit,
    recommendedFragrances: List<ShopifyProductData>,
    recommendedFragrance: ShopifyProductData,
) {
    onSheet.invoke(
        FragranceControlSheetType.ProductDetail(
            recommendedFragrances,
            recommendedFragrance,
            parentViewName = "Cart Screen",
        ),
    )
}

fun changeDiffusionMode(
    model: DiffusionModeViewModel,
    mode: String,
    event: DefaultScreenViewedEvent?,
    diffuserModel: DiffuserModel,
    value: Boolean,
) {
    model.changeDiffuserDiffusionMode(mode, event, diffuserModel)
}

/**
 * Emits the same FragranceRuntime(true) as emitOscillationSheet. Order item removal uses it.
 */
fun emitDiffusingSheetTrue(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

fun invokeBranch(
    useFirst: Boolean,
    first: () -> Unit,
    second: () -> Unit,
) {
    if (useFirst) {
        first()
    } else {
        second()
    }
}

/**
 * Emits nothing when the detail has no purchase. The searchSessionId is carried into the swap
 * sheet so openSwapProduct can pass it back.
 */
fun emitPurchaseSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetail,
    selection: PurchaseSelection,
) {
    val timestamp = section.searchSessionId
    val product = PurchaseWithProduct(section.purchase ?: return, section.fragrance)
    onSheet.invoke(FragranceControlSheetType.SwapFragranceProduct(selection, product, timestamp))
}

fun invokeAction(action: () -> Unit) {
    action()
}

/**
 * A null option emits nothing. Otherwise the cart is built from the section's recommended list,
 * fragrance and parent view name, with the chosen option.
 */
fun emitBuyOptionSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetail,
    productDetail: ProductDetail,
    option: ProductPurchaseOption?,
) {
    if (option != null) {
        onSheet.invoke(
            FragranceControlSheetType.Cart(
                section.recommendedFragrances,
                section.fragrance,
                option,
                section.parentViewName,
            ),
        )
    }
}

fun emitBayType(
    onBaySelected: (DiffuserBayType) -> Unit,
    bayType: DiffuserBayType,
) {
    onBaySelected.invoke(bayType)
}

/**
 * Wraps the current detail so emitRecommendedSheet can return to exactly that detail, keeping its
 * purchase, option and order.
 */
fun emitLearnAboutSubscription(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetail,
) {
    onSheet.invoke(FragranceControlSheetType.LearnAboutSubscription(section))
}

fun runIgnoringVial(action: () -> Unit, data: DetectedSmartVialData?) {
    action()
}

/**
 * Emits the wrapped detail again, completing the round trip that emitLearnAboutSubscription
 * starts.
 */
fun emitRecommendedSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.LearnAboutSubscription,
) {
    onSheet.invoke(section.previousDetailSheet)
}

/**
 * Keeps the date and order id and changes only the step to SUCCESS, so ShipNowSheetContent's
 * effect keyed on orderId does not restart.
 */
fun emitShipNowSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ShipOrderNow,
) {
    onSheet.invoke(
        FragranceControlSheetType.ShipOrderNow(
            ShipNowFlowStep.SUCCESS,
            section.estimatedDeliveryDate,
            section.orderId,
        ),
    )
}

fun shouldShowAutoAlternateBanner(state: State<AutoAlternateFragrances>): Boolean {
    return getAutoAlternateFragrances(state).showAutoAlternateFragrancesBanner
}

/**
 * Emits FragranceRuntime(true). Cart checkout completion uses it.
 */
fun emitDiffusingSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

fun getBooleanValue(state: State<Boolean>): Boolean {
    return state.value
}

/**
 * Opens the product list detail sheet, whose view model is created from this list.
 */
fun emitProductListSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    productList: ProductListInfoDto,
) {
    onSheet.invoke(FragranceControlSheetType.ProductListDetail(productList))
}

fun isDiffusingInOscillationMode(state: State<AutoAlternateFragrances>): Boolean {
    return getAutoAlternateFragrances(state).isDiffuserDiffusingInOscillationMode()
}

/**
 * Builds the swap sheet from the upcoming order and its purchase with product, without the search
 * session id that emitPurchaseSheet passes.
 */
fun emitPurchaseSheetFromBay(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.UpcomingOrderFragranceDetail,
) {
    onSheet.invoke(
        FragranceControlSheetType.SwapFragranceProduct(section.upcomingOrder, section.purchaseWithProduct),
    )
}

fun isShown(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * The frequency and the purchase come from purchaseWithProduct, and the id, address, date and
 * products from upcomingOrder.
 */
fun emitSubscriptionSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.UpcomingOrderFragranceDetail,
) {
    // All unsubscribe fields are copied from the upcoming order, so the sheet starts from the
    // current order settings. An order with no shipping date has nothing to cancel.
    onSheet.invoke(
        FragranceControlSheetType.Unsubscribe(
            section.upcomingOrder.order.id,
            section.upcomingOrder.order.addressId,
            section.upcomingOrder.order.scheduledAt ?: return,
            section.purchaseWithProduct.purchase.weeklyOrderFrequency,
            section.upcomingOrder.products,
            section.purchaseWithProduct,
        ),
    )
}

fun setShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun emitDiffusingSheetTrueAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

/**
 * Counts map entries, including bays whose value is null. For example, two bays with one null give
 * 2.
 */
fun countBays(bays: Map<DiffuserBayType, DiffuserBayFragrance?>): Int {
    return bays.values.size
}

fun emitUnsubscribeSuccessSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.UnsubscribeSuccess)
}

fun getUiState(
    state: State<FragranceControlScreenUiState.FragranceControlUiData>,
): FragranceControlScreenUiState.FragranceControlUiData {
    return state.value
}

/**
 * Emits the runtime sheet with false. The Ship Now close and unsubscribe paths return this way.
 */
fun emitDiffusingSheetFalse(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(false))
}

fun getConnectionStatus(
    state: State<DeviceStateObserverConnectionStatus>,
): DeviceStateObserverConnectionStatus {
    return state.value
}

fun emitDiffusingSheetFalseAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(false))
}

fun isEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun emitVisibleSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

fun setEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun emitVisibleSheetAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.FragranceRuntime(true))
}

/**
 * Starts at false. The holder is not remembered, so a composable caller must wrap it in remember
 * to keep it across recompositions.
 */
fun createBooleanState(): MutableState<Boolean> {
    return mutableStateOf(false)
}

/**
 * Reopens product detail in swap mode: an empty recommendation list, the SWAP option, and the
 * section's purchase, upcoming order and search session id. The non-null purchase makes
 * ProductDetailSheetContent pick its swap configuration.
 */
fun openSwapProduct(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.SwapFragranceProduct,
    product: ShopifyProductData,
    screen: DefaultScreenViewedEvent,
) {
    val list = emptyList<ShopifyProductData>()
    val option = ProductPurchaseOption.SWAP
    val purchase: Purchase = section.purchaseWithProduct.purchase
    val screenName = screen.screenName
    val selection = section.upcomingOrder
    val timestamp = section.searchSessionId
    onSheet.invoke(
        FragranceControlSheetType.ProductDetail(
            list,
            product,
            selection,
            purchase,
            option,
            screenName,
            timestamp,
        ),
    )
}
