/*
 * Drives a multi-bay diffuser control screen in Compose: a pager over the diffuser's bays kept in
 * step with the view model's active bay, tap actions routed either to view-model calls or to a
 * modal sheet chosen by a FragranceControlSheetType, and helpers for an animated sheet body, a
 * banner overlay, lifecycle hooks and the sheet that follows a dismissed one. In
 * FragranceControlScreen, activeSheet decides which sheet is composed, and the sheet's ui callback
 * clears it back to Empty except for the timer selector. Sheet motion runs in coroutines from a
 * remembered scope against the latest sheet state. observeLifecycle needs a DisposableEffectScope
 * and returns its disposal. onBottomSheetDismissed reads the current sheet type before clearing
 * it.
 */
package com.daldevio.devicecontrol.diffusercontrol

// Another generation of the fragrance control screen (its own view model API, action and sheet types):
// the navController overload nobody calls and the helpers only it used. Stays out of the build.

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.bumptech.glide.Glide
import com.daldevio.android.main.NewSmartVialHandler
import com.daldevio.base.R.color as ColorRes
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.drawable as SettingsDrawables
import com.daldevio.base.R.drawable as ShareDrawables
import com.daldevio.base.R.string as DiffuserStatusStringRes
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as RString
import com.daldevio.base.R.string as StringIds
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.CancelTapped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.LearnAboutScentNotesTapped
import com.daldevio.base.analytics.ScreenEvents.TimerScreenEvent
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.base.utility.conditional
import com.daldevio.base.utility.format
import com.daldevio.base.utility.shareFragrance
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.baseui.utility.InfoMessageBottomSheet
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.ConnectionTimedOutAppInfoBanner
import com.daldevio.designsystem.components.DiffuserOfflineAppInfoBanner
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FirmwareUpdateInProgressAppInfoBanner
import com.daldevio.designsystem.components.FragranceErrorAppInfoBanner
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.LowFragranceAppInfoBanner
import com.daldevio.designsystem.components.OutFragranceAppInfoBanner
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.ReconnectingToDiffuserAppInfoBanner
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.UnknownFragranceAppInfoBanner
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesBanner
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.designsystem.utility.rememberJointPagerState
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.devicecontrol.cart.CartBottomSheet
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.BayConfigSelection
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.DefaultAndScheduleControllerConflict
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.FragranceRuntime
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.OrderHistory
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.ProductDetail
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.ScentNotes as FragranceDetails
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.StartTimerConflict
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.Timer
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.Unsubscribe
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UnsubscribeSuccess
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType.UpcomingOrderFragranceDetail
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Conflict
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Started
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import com.daldevio.devicecontrol.immersive.WithEasyReplenishFlow
import com.daldevio.devicecontrol.orderhistory.OrderHistoryScreen
import com.daldevio.devicecontrol.timer.TimerBottomSheet
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailScreen
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailViewModel
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.orderitem.ManageOrderItemScreen
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import com.daldevio.subscriptions.shipnow.ShipNowScreen
import com.daldevio.subscriptions.shipnow.ShipNowViewModel
import com.daldevio.subscriptions.shoplist.swap.SwapSubscriptionListScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import dev.chrisbanes.haze.HazeState as BackdropState
import dev.chrisbanes.haze.HazeState as BackgroundBrush
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.LocalHazeStyle as LocalHazeState
import dev.chrisbanes.haze.haze as brush
import dev.chrisbanes.haze.hazeChild as b
import java.time.LocalDateTime
import kotlin.reflect.KFunction
import kotlin.reflect.KFunction0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.CollectionFactory
import unnamed.ControlScheduleButton
import unnamed.DiffuserBayFragrance
import unnamed.DiffuserTypeResolver
import unnamed.EmptyLists
import unnamed.FragranceScreenOwner
import unnamed.IntensityButtonData
import unnamed.LifecycleHolder
import unnamed.LocalScreenEnvironment
import unnamed.ProductCatalog
import unnamed.ProductDetail
import unnamed.PurchaseSelection
import unnamed.RuntimeButtonData
import unnamed.ScheduleButtonState
import unnamed.ScreenLifecycleOwner
import unnamed.ScreenSource
import unnamed.StartStopButtonData
import unnamed.SubscriptionInfoSheet
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import unnamed.TimerButtonData
import unnamed.dxb

/**
 * Hosts the controls for one diffuser: view-model flows are collected as state,
 * FragranceControlScreenContent draws the bays and reports taps as FragranceControlActionType
 * values, and the onClick dispatcher either forwards them to the view model or swaps activeSheet,
 * which brings FragranceControlModalBottomSheet into the composition. Each sheet callback first
 * hands its result to the view model and then hides the sheet from a coroutine.
 */
@Composable
fun FragranceControlScreen(
    navController: NavHostController
) {
    // Koin builds the view model with navController as its definition parameter; the instance is
    // kept per ViewModelStoreOwner, so parameters only matter when it is first created.
    val viewModel: FragranceControlViewModel = koinViewModel(
        parameters = { parametersOf(navController) }
    )

    // activeBayType sets the pager's starting page and drives later programmatic scrolls.
    val activeBayType by viewModel.activeBayType.collectAsState()
    // May be null until bay info arrives; the bay count below then falls back to 0.
    val activeBayInfo by viewModel.activeBayInfo.collectAsState()

    // Per-bay fragrance state keyed by DiffuserBayType; the favorite-selector shortcut looks up
    // the active bay here.
    val bayFragStateMap by viewModel.stateMap.collectAsState()
    // Holds the view model's activeFragrance and is passed unchanged to the content.
    val bayFragment by viewModel.activeFragrance.collectAsState()

    // With no bay info yet the pager gets zero pages; since pageCount is a lambda, the count
    // follows later emissions.
    val totalBays = activeBayInfo?.totalBays ?: 0

    // Pages are zero-based while bay indices start at 1, hence the minus one: a bay whose index is
    // 2 opens on page 1.
    val pagerState = rememberPagerState(
        initialPage = activeBayType.toBayIndex() - 1,
        pageCount = { totalBays }
    ).apply {
        // Rebuilt when totalBays changes, so the derived bay is recomputed against the new page
        // count.
        val bayType by remember(totalBays) {
            // derivedStateOf only notifies readers when the resulting bay type changes, and
            // settledPage itself only moves once a swipe or animation has come to rest.
            derivedStateOf {
                // Maps the page back to a 1-based bay index: settling on page 0 gives
                // fromBayIndex(1), page 2 gives fromBayIndex(3).
                DiffuserBayType.fromBayIndex(settledPage + 1)
            }
        }
        // Keyed on the derived bay, so a swipe that settles on a new page reports that bay to the
        // view model once.
        LaunchedEffect(bayType) {
            viewModel.onSwipePager(bayType)
        }
        // The other direction: when the view model changes the active bay, for example through the
        // sheet's onBayChange, the pager animates to that bay's page; once it settles, the derived
        // bay above reports the same bay back through onSwipePager.
        LaunchedEffect(activeBayType) {
            animateScrollToPage(activeBayType.toBayIndex() - 1)
        }
    }

    // Tied to this composition, so sheet animations launched from callbacks are cancelled when the
    // screen leaves it.
    val coroutineScope = rememberCoroutineScope()
    // skipHiddenState = true keeps this material3 sheet state from resting at Hidden.
    val bottomSheetState = rememberStandardBottomSheetState(
        skipHiddenState = true
    )
    // Coroutines launched from callbacks read refreshedState.value, so they act on the sheet state
    // of the latest composition rather than one captured when the lambda was built.
    val refreshedState = rememberUpdatedState(newValue = bottomSheetState)

    // intermediate ui state variables.
    var isSheetHidden by remember { mutableStateOf(true) }
    // Empty means no sheet; while it stays Empty the sheet composable is left out entirely.
    var activeSheet by remember { mutableStateOf<FragranceControlSheetType>(FragranceControlSheetType.Empty) }
    var isDatePickerMode by remember { mutableStateOf(false) } // for scheduled mode before showing timer picker

    // isActionsLocked follows isSheetHidden, which starts true, turns false in onSheetHide and
    // afterwards takes whatever hide value the sheet reports through ui.
    FragranceControlScreenContent(
        totalBays = totalBays,
        activeBayType = activeBayType,
        bayFragStateMap = bayFragStateMap,
        bayFragment = bayFragment,
        pagerState = pagerState,
        isActionsLocked = isSheetHidden,
        onClick = { type ->
            when (type) {
                is FragranceControlActionType.OnOffClick -> viewModel.onClickOnOff()
                is FragranceControlActionType.ModeClick -> viewModel.onChangeMode(type.mode)
                is FragranceControlActionType.SeekChange -> viewModel.onChangeLevel(level = type.level, type.isFinished)
                is FragranceControlActionType.IntensityClick -> viewModel.onChangeIntensity(type.level)
                is FragranceControlActionType.OpenBayTypeSelector -> {
                    // Opening a selector only swaps activeSheet; a non-Empty value is what puts
                    // the sheet into the composition.
                    activeSheet = FragranceControlSheetType.BayTypeSelector(
                        activeBayType = type.activeBayType
                    )
                }
                is FragranceControlActionType.OpenFragranceSelector -> {
                    // Carries the tapped bay and its info into the selector sheet.
                    activeSheet = FragranceControlSheetType.FragranceSelector(
                        bayType = type.bayType,
                        activeBayInfo = type.activeInfo
                    )
                }
                is FragranceControlActionType.OpenFavoriteFragranceSelector -> {
                    // if user has no bay and no fragrance in bay, navigate directly to favorite screen
                    if (activeBayInfo?.info?.isEmpty == true && bayFragStateMap[activeBayType]?.isFragranceSet() == false) {
                        // Shortcut: when the bay info reports an empty info and the active bay's
                        // state says no fragrance is set, the product choice starts at once with
                        // null instead of a sheet. A null activeBayInfo or a missing stateMap
                        // entry fails the == true or == false check, so those cases open the
                        // favorite selector.
                        viewModel.onChooseProduct(null)
                    } else {
                        // bayFrag may be null here, as OpenFavoriteFragranceSelector allows.
                        activeSheet = FragranceControlSheetType.FavoriteFragranceSelector(
                            bayType = type.bayType,
                            activeBayInfo = type.activeInfo,
                            bayFrag = type.bayFragrance,
                        )
                    }
                }
                is FragranceControlActionType.OpenTimerSelector -> {
                    // True only when the timer is opened from SCHEDULED mode; cleared again
                    // together with the sheet content in ui.
                    isDatePickerMode = type.currentMode == OperationMode.SCHEDULED
                    // currentTime and isDatePicker are taken from the action as given.
                    activeSheet = FragranceControlSheetType.TimerSelector(
                        currentMode = type.currentMode,
                        currentTime = type.currentTime,
                        isDatePicker = type.isDatePicker,
                        activeBayInfo = type.activeBayInfo,
                        bayFrag = type.bayFrag
                    )
                }
                is FragranceControlActionType.OpenProductDetails -> { viewModel.onOpenProductDetails(type.prod) }
            }
        },
        onChangeTimer = viewModel::onChangeTimer,
        onSheetHide = { visible ->
            // Sheet open
            isSheetHidden = false

            if (visible) {
                // avoid hidden option
                coroutineScope.launch {
                    // onSheetHide(true) asks the sheet to show.
                    refreshedState.value.show()
                }
            } else {
                // Otherwise the sheet moves in two steps: partialExpand first, then expand once
                // that job ends. The completion handler is called even when the first job ends by
                // cancellation.
                coroutineScope.launch {
                    refreshedState.value.partialExpand()
                }.invokeOnCompletion {
                    // A fresh launch is needed because the completion handler is a plain callback
                    // and expand suspends.
                    coroutineScope.launch {
                        // refreshedState is read again here, so expand acts on the sheet state
                        // current when partialExpand ended.
                        refreshedState.value.expand()
                    }
                }
            }
        }
    )

    // The sheet exists only while there is content for it; resetting activeSheet to Empty removes
    // it from the composition.
    if (activeSheet != FragranceControlSheetType.Empty) {
        FragranceControlModalBottomSheet(
            type = activeSheet,
            onProductSelect = { s: FragranceControlSheetType.SheetBayDetails ->
                viewModel.onChooseProduct(s)
                coroutineScope.launchHideSheet(refreshedState.value) {
                    // After the view model has the choice, launchHideSheet gets the latest sheet
                    // state, and its block hands the ui callback to unHideSheet.
                    unHideSheet(ui = ui)
                }
            },
            onBayChange = { type ->
                viewModel.onSwipePager(type)
                coroutineScope.launchHideSheet(refreshedState.value) {
                    // Goes through onSwipePager, the same entry the pager uses, so the new active
                    // bay then scrolls the pager through the activeBayType effect.
                    unHideSheet(ui = ui)
                }
            },
            onTimerChanged = { time ->
                viewModel.onChangeTimer(time = time) // in seconds.
                coroutineScope.launchHideSheet(refreshedState.value) {
                    // Same order as a product choice: the view model gets the new timer before the
                    // sheet is hidden.
                    unHideSheet(ui = ui)
                }
            },
            onDateTimeChanged = { time ->
                if (time <= 0) {
                    // A non-positive value switches the timer to OperationalTimerTime.OFF and
                    // closes the sheet; for example 0 or -1 both end here.
                    viewModel.onChangeTimer(time = OperationalTimerTime.OFF.time)
                    // Same hide sequence as the other sheet callbacks.
                    coroutineScope.launchHideSheet(refreshedState.value) {
                        unHideSheet(ui = ui)
                    }
                } else {
                    // A positive value keeps the sheet open and replaces it with a scheduled
                    // TimerSelector in date-picker mode; currentTime is carried over from the
                    // timer selector being shown.
                    activeSheet = FragranceControlSheetType.TimerSelector(
                        currentMode = OperationMode.SCHEDULED,
                        isDatePicker = true,
                        currentTime = if (activeSheet is FragranceControlSheetType.TimerSelector) {
                            (activeSheet as FragranceControlSheetType.TimerSelector).currentTime
                        } else {
                            // 0 when the sheet on screen is not a TimerSelector.
                            0L
                        }
                    )
                }
            },
            onMoveToProductList = { args ->
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                    // invokeOnCompletion only registers this follow-up, so onMoveToProductList
                    // below runs right away while hide is still animating; hideBottomSheet runs
                    // with the ui callback once hide's job ends.
                    coroutineScope.launch {
                        hideBottomSheet(sheetState = bottomSheetState, ui = ui)
                    }
                }
                viewModel.onMoveToProductList(args.listId)
            },
            onMoveToProductDetail = {
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                    // Same order as the product-list case: onOpenProductDetails runs at once and
                    // hideBottomSheet follows when hide finishes.
                    coroutineScope.launch {
                        hideBottomSheet(sheetState = bottomSheetState, ui = ui)
                    }
                }

                viewModel.onOpenProductDetails(it)
            },
            onDeleteBayProduct =  {
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                    // Same order again: the bay product is deleted through the view model without
                    // waiting for the sheet to close.
                    coroutineScope.launch {
                        hideBottomSheet(sheetState = bottomSheetState, ui = ui)
                    }
                }
                viewModel.onDeleteBayProduct(it)
            },
            sheetState = bottomSheetState,
            ui = { hide ->
                isSheetHidden = hide // show hidden screen when sheet shows up.
                if (!hide && activeSheet !is FragranceControlSheetType.TimerSelector) {
                    // Skipped for a TimerSelector, so the date picker step can move on to the time
                    // picker without the sheet leaving the composition.
                    activeSheet = FragranceControlSheetType.Empty // reset sheet content to `empty`
                    isDatePickerMode = false // reset date picker mode.
                }
            }
        )
    }
}

/**
 * Taps reported by the screen content. The dispatcher in FragranceControlScreen handles every
 * subtype: the first four become view-model calls, OpenProductDetails goes to the view model too,
 * and the other Open ones change the sheet, the favorite selector only when its shortcut does not
 * apply.
 */
sealed interface FragranceControlActionType {
    data object OnOffClick : FragranceControlActionType
    data class ModeClick(val mode: OperationMode) : FragranceControlActionType
    /**
     * level and isFinished are passed unchanged to onChangeLevel.
     */
    data class SeekChange(val level: Int, val isFinished: Boolean) : FragranceControlActionType
    data class IntensityClick(val level: Int) : FragranceControlActionType
    /**
     * The bay to mark as current in the bay type selector.
     */
    data class OpenBayTypeSelector(val activeBayType: DiffuserBayType) :
        FragranceControlActionType

    /**
     * bayType and activeInfo become the FragranceSelector sheet's bayType and activeBayInfo.
     */
    data class OpenFragranceSelector(
        val bayType: DiffuserBayType,
        val activeInfo: MasterFragranceDiffuserInfo
    ) : FragranceControlActionType

    /**
     * bayFragrance may be null and is handed on as the selector's bayFrag.
     */
    data class OpenFavoriteFragranceSelector(
        val bayType: DiffuserBayType,
        val activeInfo: MasterFragranceDiffuserInfo,
        val bayFragrance: DiffuserBayFragrance?
    ) : FragranceControlActionType

    /**
     * currentMode also decides isDatePickerMode; the other fields are copied into the
     * TimerSelector sheet.
     */
    data class OpenTimerSelector(
        val currentMode: OperationMode,
        val currentTime: Long,
        val activeBayInfo: MasterFragranceDiffuserInfo,
        val bayFrag: DiffuserBayFragrance,
        val isDatePicker: Boolean
    ) : FragranceControlActionType

    /**
     * prod is passed straight to onOpenProductDetails.
     */
    data class OpenProductDetails(val prod: MasterProductInfo) : FragranceControlActionType
}

/**
 * Sheet variant driven by FragranceControlContentState: its body animates between a bay list and a
 * finished screen, FragranceControlContent is drawn behind it, and a runtime dialog sits on top
 * while runtimeKeyDialogState's flag is set. Most parameters are states and callbacks passed
 * straight through to those screens, so the states are read by the screens that use them.
 */
@Composable
private fun FragranceControlBottomSheet(
    showSheet: Boolean,
    sheetState: ModalBottomSheetStateWrapper,
    model: FragranceControlViewModel,
    onAction: (FragranceControlAction) -> Unit,
    skipHalfExpanded: Boolean,
    isGestureEnabled: Boolean,
    flagState: MutableState<Boolean>,
    contentState: State<FragranceControlContentState?>,
    productCatalog: ProductCatalog,
    lifecycleOwner: FragranceScreenOwner,
    onBayClick: () -> Unit,
    onDetailsClick: (FragranceEntity, Int) -> Unit,
    onProductSelected: (ProductFragrance) -> Unit,
    sheetOpenState: MutableState<Boolean>,
    bayListState: State<List<DiffuserBayType>>,
    selectedBayState: State<DiffuserBayType?>,
    recommendedState: State<List<Long?>>,
    autoAlternateState: MutableState<Boolean?>,
    onAutoAlternate: () -> Unit,
    onShipNow: () -> Unit,
    fragranceMapState: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    runtimeKeyDialogState: MutableState<Boolean>,
    onSheetItemSelected: (DiffuserBayType) -> Unit,
    shopifyProductState: State<FragranceControlContentState.Disassemble?>,
    onShowDetails: () -> Unit,
    onNavigateBack: () -> Unit,
    onRecommendedFragrance: (Int, ProductFragrance?) -> Unit,
    detectedVialState: State<Int?>,
    connectionState: State<FragranceConnectionState?>,
    resultState: MutableState<FragranceControlSheetResult?>,
) {
    // The sheet background flag is on only while showSheet is true and flagState reads false.
    // Dismissal calls onSheetClosed with model, onAction and sheetOpenState; the lambda is
    // remembered on model and onAction so it stays the same object across recompositions.
    ModalBottomSheetLayout(
        {
            // shouldUseForwardTransition picks the direction. Forward: new content fades and
            // scales up from 0.9 while entering from a quarter width to the right, and the old
            // leaves a quarter to the left; at 400 px wide that is +100 in and -100 out. Backward
            // mirrors the offsets. States other than BayList and Finished leave the body empty.
            AnimatedContent(
                targetState = contentState.value,
                label = "FragranceControlSheetContent",
                transitionSpec = {
                    val forward = shouldUseForwardTransition(
                        initialState = initialState,
                        targetState = targetState,
                    )
                    if (forward) {
                        (fadeIn() + scaleIn(initialScale = 0.9f) + slideInHorizontally { width -> width / 4 }) togetherWith
                            (fadeOut() + scaleOut(targetScale = 0.9f) + slideOutHorizontally { width -> -width / 4 })
                    } else {
                        (fadeIn() + scaleIn(initialScale = 0.9f) + slideInHorizontally { width -> -width / 4 }) togetherWith
                            (fadeOut() + scaleOut(targetScale = 0.9f) + slideOutHorizontally { width -> width / 4 })
                    }
                },
            ) { targetState ->
                when (targetState) {
                    is FragranceControlContentState.BayList -> BayListScreen(
                        bay = model,
                        draftRecipe = productCatalog,
                        lifecycleOwner = lifecycleOwner,
                        onBayClick = onBayClick,
                        onDetailsClick = onDetailsClick,
                        onProductSelected = onProductSelected,
                        draftHeartPulse = sheetOpenState,
                        bayList = bayListState,
                        selectedBay = selectedBayState,
                        recommendedFragrances = recommendedState,
                        onAutoButtonClick = autoAlternateState,
                        autoAlternate = onAutoAlternate,
                        autoAlternateState = onShipNow,
                        autoReady = fragranceMapState,
                        onAutoRunClick = runtimeKeyDialogState,
                        onFragranceSelected = onAction,
                        onSheetItemSelected = onSheetItemSelected,
                        shopifyProductState = shopifyProductState,
                        autoUiState = flagState,
                    )
                    is FragranceControlContentState.Finished -> FragranceFinishedScreen(
                        bay = model,
                        draftRecipe = productCatalog,
                        onShipNow = onAutoAlternate,
                        autoAlternateState = onShipNow,
                        autoReady = fragranceMapState,
                        onAutoRunClick = runtimeKeyDialogState,
                        onFragranceSelected = onAction,
                        autoUiState = flagState,
                    )
                    else -> {}
                }
            }
        },
        state = sheetState,
        skipHalfExpanded = skipHalfExpanded,
        isGestureEnabled = isGestureEnabled,
        sheetBackgroundEnabled = showSheet && !readBooleanState(flagState),
        onDismissRequest = remember(model, onAction) {
            { onSheetClosed(model, onAction, sheetOpenState) }
        },
    ) {
        // Screen content shown behind the bottom sheet
        FragranceControlContent(
            model = model,
            onShowDetails = onShowDetails,
            onNavigateBack = onNavigateBack,
            onRecommendedFragrance = onRecommendedFragrance,
            onAction = onAction,
            onShipNow = onShipNow,
            onSheetItemSelected = onSheetItemSelected,
            recommendedState = recommendedState,
            fragranceMapState = fragranceMapState,
            selectedBayState = selectedBayState,
            detectedVialState = detectedVialState,
            connectionState = connectionState,
            resultState = resultState,
        )
    }
    // Added after the sheet layout, so the dialog is drawn above it, and only while getFlagValue
    // reports the flag as set.
    if (getFlagValue(runtimeKeyDialogState)) {
        // Remembered without keys, so it is built once and clears the runtimeKeyDialogState
        // captured at that time.
        val onDismiss = remember {
            { clearFlagState(runtimeKeyDialogState) }
        }
        // A missing selected bay, map entry, fragrance or expectedLifeHours each yield 0 hours.
        val remainingLifeHours = getFragranceMap(fragranceMapState)[getSelectedBay(selectedBayState)]
            ?.fragrance
            ?.expectedLifeHours
            ?: 0
        // The dialog is always given DiffuserType.HOME here.
        FragranceRuntimeKeyDialog(
            diffuserType = DiffuserType.HOME,
            onDismiss = onDismiss,
            remainingLifeHours = remainingLifeHours,
        )
    }
}


/**
 * Reads each incoming state once per recomposition, builds stable callbacks, passes everything to
 * FragranceControlContent, then stacks a bottom-aligned banner over it and attaches the view
 * model's bottom-sheet message handler. bannerStateHolder decides whether the banner shows.
 */
@Composable
private fun FragranceControlContentSection(
    model: FragranceControlViewModel,
    onNavigateBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProductDetail: (ShopifyProductData, DefaultScreenViewedEvent) -> Unit,
    onSheetClick: (FragranceControlSheetType?) -> Unit,
    onOpenProductList: () -> Unit,
    onBayTypeSelected: (DiffuserBayType) -> Unit,
    displayState: State<FragranceControlScreenUiState.FragranceControlUiData>,
    hasRefillableCartridgeState: State<Map<String, Boolean>>,
    filledDiffuserBayTypeState: State<DiffuserBayType>,
    smartVialIdFlow: State<DetectedSmartVialData>,
    navigationBarHeightState: State<Dp>,
    bannerStateHolder: MutableState<FragranceControlAppInfoBanner?>,
) {
    // Reading .value here subscribes this composable to the states, so any change recomposes the
    // whole section.
    val display = displayState.value
    val refillableCartridges = hasRefillableCartridgeState.value
    val filledDiffuserBayType = filledDiffuserBayTypeState.value
    // Bound references remembered per model, so FragranceControlContent gets the same function
    // object until the model changes.
    val onOpenGateDetector = remember(model) {
        model::openGateDetector
    }
    val onOpenHelp = remember(model) {
        model::openHelpDialog
    }
    // Passed on as read, without checks.
    val rawSmartVialId = smartVialIdFlow.value
    val onSuddenDiffuserBayChange = remember(model) {
        model::onSuddenDiffuserBayChange
    }
    val navigationBarHeight = navigationBarHeightState.value
    val diffuserId = model.diffuserId
    val currentScreenEvent = model.diffuserControlScreenEvent
    val diffuserModel = model.diffuserModel

    // Each sheet opener wraps onSheetClick with a fixed sheet type and is rebuilt only when
    // onSheetClick changes.
    val onCartridgeReplaced = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.CartridgeReplaced) } }
    // It requests the SmartVial sheet type.
    val openGateDetectorOrGetNewSmartVialSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.SmartVial) } }
    // Keyed on model, unlike the sheet openers, which are keyed on onSheetClick.
    val viewProductDetail = remember(model) { { model.viewProductDetail() } }
    val openDiffuserControlHelp = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserControlHelp) } }
    val openDiffuserData = remember(model) { { model.openDiffuserDataDialog() } }
    val openDiffuserSheet = remember(onSheetClick) { { onSheetClick(FragranceControlSheetType.DiffuserSheet) } }

    // Arguments are positional, so they must stay in the order of FragranceControlContent's
    // parameters; several are () -> Unit lambdas, and swapping two of those would still compile.
    FragranceControlContent(
        onNavigateBack,
        display,
        refillableCartridges,
        onOpenSettings,
        onOpenProductDetail,
        onCartridgeReplaced,
        onOpenProductList,
        openGateDetectorOrGetNewSmartVialSheet,
        viewProductDetail,
        onOpenHelp,
        openDiffuserControlHelp,
        filledDiffuserBayType,
        onOpenGateDetector,
        onBayTypeSelected,
        rawSmartVialId,
        openDiffuserData,
        openDiffuserSheet,
        onSuddenDiffuserBayChange,
        navigationBarHeight,
        diffuserId,
        currentScreenEvent,
        diffuserModel,
    )

    // Keeps the current navigation bar height for the padding below.
    val navigationBarPadding = rememberUpdatedState(getNavigationBarHeight())
    // A null banner makes FadeAnimatedVisibility fade the banner out while the box stays in place.
    val bannerState = bannerStateHolder.value
    // Full-size transparent overlay drawn after FragranceControlContent, so the banner sits on top
    // of it at the bottom center.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent)
            // With button navigation the banner is kept above the navigation bar
            .conditional(!isGestureNavigation) { padding(bottom = navigationBarPadding.value) },
        contentAlignment = Alignment.BottomCenter
    ) {
        FadeAnimatedVisibility(
            modifier = Modifier.align(Alignment.BottomCenter),
            visible = bannerState != null,
        ) {
            // Receives the holder and the states rather than their values, so the banner reads
            // them itself.
            FragranceControlBannerContent(
                onOpenProductList,
                model,
                onBayTypeSelected,
                filledDiffuserBayTypeState,
                onSheetClick,
                bannerStateHolder,
                hasRefillableCartridgeState,
                displayState,
            )
        }
    }

    // Comes last in this composable.
    ViewModelBottomSheetMessageHandler(
        viewModel = model,
    )
}


/**
 * Registers one lifecycle observer and returns the DisposableEffectResult that removes it, so it
 * belongs as the result of a DisposableEffect body whose scope is passed in as scope. The
 * function-valued states are read when each event arrives, so whatever functions they hold at that
 * moment are the ones called.
 */
fun observeLifecycle(
    lifecycleOwner: LifecycleHolder,
    viewModel: DynamicExperimentViewModel,
    bleMonitor: State<KFunction0<Unit>>,
    firstResume: MutableState<Boolean>,
    pendingAutoReplenishDialog: MutableState<FragranceControlSheetType?>,
    replaceSheet: (FragranceControlSheetType) -> Unit,
    sseLifecycleObserver: State<KFunction0<Unit>>,
    canSpectrumBePlayedApartFromFragOrTimer: MutableState<Boolean>,
    scope: DisposableEffectScope,
): DisposableEffectResult = with(scope) {
    // Start, resume, stop and pause are handled; every other event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            // Runs on every start, not just the first.
            Lifecycle.Event.ON_START -> {
                // The monitor function is called before observations are started.
                readKFunctionState(bleMonitor)()
                viewModel.dispatcherViewAction(DynamicExperimentViewAction.StartObservations)
            }

            // Only a resume for which isFirstResumeHandled returns false does anything.
            Lifecycle.Event.ON_RESUME -> {
                if (!isFirstResumeHandled(firstResume)) {
                    // A pending sheet type, when getCurrentSheetType finds one, goes to
                    // replaceSheet; a null one is skipped.
                    getCurrentSheetType(pendingAutoReplenishDialog)?.let(replaceSheet)
                    // Given true after the pending sheet has been handed on.
                    setFirstResumeHandled(firstResume, true)
                }
            }

            // Calls the function held by sseLifecycleObserver on every stop.
            Lifecycle.Event.ON_STOP -> readKFunctionValue(sseLifecycleObserver)()
            // On every pause, setCanSpectrumBePlayed is given true.
            Lifecycle.Event.ON_PAUSE -> setCanSpectrumBePlayed(canSpectrumBePlayedApartFromFragOrTimer, true)
            else -> Unit
        }
    }
    // A lifecycle delivers catch-up events to a newly added observer, so if the owner is already
    // started or resumed, the ON_START and ON_RESUME branches run right away.
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing it on dispose keeps the observer, and the states it captures, from outliving the
    // composition.
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}


// Picks the sheet that follows the dismissed one, then clears the current sheet type.
fun onBottomSheetDismissed(
    viewModel: FragranceControlViewModel,
    showBottomSheet: (FragranceControlSheetType) -> Unit,
    sheetTypeState: MutableState<FragranceControlSheetType?>,
) {
    // Both resets happen on every dismissal, before the follow-up sheet is chosen.
    viewModel.resetDiffuserControlConfirmPrompt()
    viewModel.resetTimerRequestState()
    // Visible-return types reopen with true; ShipNow reopens with true only when its step is
    // SUCCESS; unlisted types and a null current type show nothing.
    when (getCurrentSheetType(sheetTypeState)) {
        is FragranceControlSheetType.VisibleReturnSheet,
        FragranceControlSheetType.VisibleReturnScreen ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility(true))

        // These pass no argument, so SheetVisibility's default is used, unlike the visible-return
        // types.
        FragranceControlSheetType.DefaultReturnScreen,
        FragranceControlSheetType.DefaultReturnPage,
        is FragranceControlSheetType.DefaultReturnSheet ->
            showBottomSheet(FragranceControlSheetType.SheetVisibility())

        is FragranceControlSheetType.ShipNow -> {
            (getCurrentSheetType(sheetTypeState) as? FragranceControlSheetType.ShipNow)?.let { shipNow ->
                showBottomSheet(FragranceControlSheetType.SheetVisibility(shipNow.step == ShipNowFlowStep.SUCCESS))
            }
        }

        else -> Unit
    }
    // Cleared only after showBottomSheet has been called, so that callback still sees the
    // dismissed sheet's type in sheetTypeState.
    setCurrentSheetType(sheetTypeState, null)
}

/**
 * Requests the None sheet type through the given callback.
 */
fun dismissSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.None)
}
