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
import com.daldevio.base.R.color as ColorRes2
import unnamed.DiffuserBayFragrance
import com.daldevio.base.R.drawable as DrawableRes3
import unnamed.dxb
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
import unnamed.FragranceScreenOwner
import unnamed.ProductCatalog
import androidx.compose.foundation.layout.padding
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
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as RString
import unnamed.ScreenLifecycleOwner
import unnamed.ScreenSource
import com.daldevio.base.R.string as StringIds
import com.daldevio.base.utility.format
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
import unnamed.CollectionFactory
import com.daldevio.base.R.string as DiffuserStatusStringRes
import unnamed.DiffuserTypeResolver
import unnamed.EmptyLists
import unnamed.SubscriptionInfoSheet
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
import kotlin.reflect.KFunction
import unnamed.ProductDetail
import unnamed.PurchaseSelection

@Composable
fun FragranceControlScreen(
    navController: NavHostController
) {
    val viewModel: FragranceControlViewModel = koinViewModel(
        parameters = { parametersOf(navController) }
    )

    val activeBayType by viewModel.activeBayType.collectAsState()
    val activeBayInfo by viewModel.activeBayInfo.collectAsState()

    val bayFragStateMap by viewModel.stateMap.collectAsState()
    val bayFragment by viewModel.activeFragrance.collectAsState()

    // With no bay info the pager gets zero pages, so nothing is drawn until the info arrives.
    val totalBays = activeBayInfo?.totalBays ?: 0

    // Pager pages are zero-based while bay indexes start at 1, so bay index 1 maps to page 0 and
    // page 2 maps back to bay index 3.
    val pagerState = rememberPagerState(
        initialPage = activeBayType.toBayIndex() - 1,
        pageCount = { totalBays }
    ).apply {
        // Reading settledPage, not currentPage, means the bay type changes only after a swipe
        // comes to rest, not on every frame of a drag. The state is rebuilt when the bay count
        // changes.
        val bayType by remember(totalBays) {
            derivedStateOf {
                DiffuserBayType.fromBayIndex(settledPage + 1)
            }
        }
        // This effect restarts only when the settled bay type changes, so the view model hears
        // about each swipe once.
        LaunchedEffect(bayType) {
            viewModel.onSwipePager(bayType)
        }
        // This is the other direction: a bay change coming from the view model, such as from the
        // bay selector sheet, scrolls the pager to match.
        LaunchedEffect(activeBayType) {
            animateScrollToPage(activeBayType.toBayIndex() - 1)
        }
    }

    val coroutineScope = rememberCoroutineScope()
    val bottomSheetState = rememberStandardBottomSheetState(
        skipHiddenState = true
    )
    // Coroutines launched from callbacks read the sheet state through this holder, so they always
    // act on the latest state instead of one captured at an earlier composition.
    val refreshedState = rememberUpdatedState(newValue = bottomSheetState)

    // intermediate ui state variables.
    var isSheetHidden by remember { mutableStateOf(true) }
    var activeSheet by remember { mutableStateOf<FragranceControlSheetType>(FragranceControlSheetType.Empty) }
    var isDatePickerMode by remember { mutableStateOf(false) } // for scheduled mode before showing timer picker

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
                    activeSheet = FragranceControlSheetType.BayTypeSelector(
                        activeBayType = type.activeBayType
                    )
                }
                is FragranceControlActionType.OpenFragranceSelector -> {
                    activeSheet = FragranceControlSheetType.FragranceSelector(
                        bayType = type.bayType,
                        activeBayInfo = type.activeInfo
                    )
                }
                is FragranceControlActionType.OpenFavoriteFragranceSelector -> {
                    // if user has no bay and no fragrance in bay, navigate directly to favorite screen
                    if (activeBayInfo?.info?.isEmpty == true && bayFragStateMap[activeBayType]?.isFragranceSet() == false) {
                        viewModel.onChooseProduct(null)
                    } else {
                        activeSheet = FragranceControlSheetType.FavoriteFragranceSelector(
                            bayType = type.bayType,
                            activeBayInfo = type.activeInfo,
                            bayFrag = type.bayFragrance,
                        )
                    }
                }
                is FragranceControlActionType.OpenTimerSelector -> {
                    // Date picker mode is only turned on for SCHEDULED. Any other mode clears it.
                    isDatePickerMode = type.currentMode == OperationMode.SCHEDULED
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
                    refreshedState.value.show()
                }
            } else {
                // expand only starts once partialExpand has finished. invokeOnCompletion also runs
                // if partialExpand is cancelled, so expand is still attempted then.
                coroutineScope.launch {
                    refreshedState.value.partialExpand()
                }.invokeOnCompletion {
                    coroutineScope.launch {
                        refreshedState.value.expand()
                    }
                }
            }
        }
    )

    // The modal sheet is only composed while some content is selected. Resetting activeSheet to
    // Empty removes it from composition.
    if (activeSheet != FragranceControlSheetType.Empty) {
        FragranceControlModalBottomSheet(
            type = activeSheet,
            onProductSelect = { s: FragranceControlSheetType.SheetBayDetails ->
                viewModel.onChooseProduct(s)
                coroutineScope.launchHideSheet(refreshedState.value) {
                    unHideSheet(ui = ui)
                }
            },
            onBayChange = { type ->
                viewModel.onSwipePager(type)
                coroutineScope.launchHideSheet(refreshedState.value) {
                    unHideSheet(ui = ui)
                }
            },
            onTimerChanged = { time ->
                viewModel.onChangeTimer(time = time) // in seconds.
                coroutineScope.launchHideSheet(refreshedState.value) {
                    unHideSheet(ui = ui)
                }
            },
            onDateTimeChanged = { time ->
                if (time <= 0) {
                    // A time of zero or less from the date picker turns the timer off instead of
                    // scheduling.
                    viewModel.onChangeTimer(time = OperationalTimerTime.OFF.time)
                    coroutineScope.launchHideSheet(refreshedState.value) {
                        unHideSheet(ui = ui)
                    }
                } else {
                    // This reopens the timer selector in date picker mode. It keeps the previous
                    // currentTime only when the sheet already showed a TimerSelector, and uses 0
                    // otherwise.
                    activeSheet = FragranceControlSheetType.TimerSelector(
                        currentMode = OperationMode.SCHEDULED,
                        isDatePicker = true,
                        currentTime = if (activeSheet is FragranceControlSheetType.TimerSelector) {
                            (activeSheet as FragranceControlSheetType.TimerSelector).currentTime
                        } else {
                            0L
                        }
                    )
                }
            },
            onMoveToProductList = { args ->
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                    coroutineScope.launch {
                        hideBottomSheet(sheetState = bottomSheetState, ui = ui)
                    }
                }
                viewModel.onMoveToProductList(args.listId)
            },
            onMoveToProductDetail = {
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
                    coroutineScope.launch {
                        hideBottomSheet(sheetState = bottomSheetState, ui = ui)
                    }
                }

                viewModel.onOpenProductDetails(it)
            },
            onDeleteBayProduct =  {
                coroutineScope.launch { bottomSheetState.hide() }.invokeOnCompletion {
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
                    activeSheet = FragranceControlSheetType.Empty // reset sheet content to `empty`
                    isDatePickerMode = false // reset date picker mode.
                }
            }
        )
    }
}

@Composable
private fun FragranceControlBackground(
    map: Map<DiffuserBayType, DiffuserBayFragrance>,
    activeBayType: DiffuserBayType,
    isDarkHidden: Boolean,
    pagerState: PagerState,
    modifier: Modifier = Modifier
) {
    // Children draw in order, so the gradient sits over the pager images, and both sit over the
    // base colour.
    Box(
        modifier = modifier
            .background(colorResource(ColorRes2.default_diffuser_control_bg_color))
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        FragranceControlBackgroundImgPager(
            map = map,
            pagerState = pagerState,
            activeBayType = activeBayType,
            isDarkHidden = isDarkHidden
        )

        FragranceControlBackgroundGradient()
    }
}

@Composable
private fun FragranceControlBackgroundGradient(
    modifier: Modifier = Modifier
) {
    // The gradient darkens the top edge to 40% black, clears it by 18% of the height, stays clear
    // until 40%, then darkens again towards the bottom. The caller's modifier is chained after the
    // built-in background and size.
    Box(
        modifier = Modifier
            .background(
                Brush.verticalGradient(
                    0.0f to Color.Black.copy(alpha = 0.4f),
                    0.18f to Color.Transparent,
                    0.4f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.4f),
                )
            )
            .fillMaxSize()
            .then(modifier) // accept custom modifier
    )
}

@Composable
private fun FragranceControlBackgroundImgPager(
    pagerState: PagerState,
    map: Map<DiffuserBayType, DiffuserBayFragrance>,
    activeBayType: DiffuserBayType,
    isDarkHidden: Boolean,
    modifier: Modifier = Modifier
) {
    val localContext = LocalContext.current
    // Keeping one page composed beyond the viewport lets a neighbouring bay's image load before it
    // is swiped into view.
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        pageSize = PageSize.Fill,
        beyondViewportPageCount = 1
    ) { idx ->
        val bayType = DiffuserBayType.fromBayIndex(index = idx + 1)
        val bayFragment = map[bayType]

        // only if darkness should be applied, dim the active page and pages whose fragrance is not set.
        val darkOpacity = if (isDarkHidden) {
            if (bayType == activeBayType) {
                0.75f
            } else if (bayFragment?.entity?.isFragranceSet() == false) {
                0.75f
            } else {
                0.4f
            }
        } else {
            0.4f
        }

        // Order matters here. Unknown entities and missing fragrance codes show the empty
        // background, and a blank URL gives null, which shows only the background colour. The
        // result is recomputed only when this page's entry changes.
        val model = remember(bayFragment) {
            val imgUrl = bayFragment?.entity?.backgroundImgUrl
            val fragranceCode = bayFragment?.entity?.rawFragranceCode
            when {
                bayFragment?.entity?.isUnknown() == true -> {
                    DrawableRes3.diffuser_control_empty_bg
                }

                fragranceCode.isNullOrEmpty() -> DrawableRes3.diffuser_control_empty_bg
                imgUrl.isNullOrBlank() -> null
                else -> imgUrl
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            model?.let {
                GlideImage(
                    imageModel = { it },
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(darkOpacity),
                    requestBuilder = {
                        Glide.with(localContext)
                            .asBitmap()
                    },
                    imageOptions = dxb(
                        contentScale = ContentScale.FillBounds
                    )
                )
            }
        }
    }
}

/**
 * The click handler matches on this interface with when. A new action type therefore has to be
 * handled there before it compiles.
 */
sealed interface FragranceControlActionType {
    data object OnOffClick : FragranceControlActionType
    data class ModeClick(val mode: OperationMode) : FragranceControlActionType
    data class SeekChange(val level: Int, val isFinished: Boolean) : FragranceControlActionType
    data class IntensityClick(val level: Int) : FragranceControlActionType
    data class OpenBayTypeSelector(val activeBayType: DiffuserBayType) :
        FragranceControlActionType

    data class OpenFragranceSelector(
        val bayType: DiffuserBayType,
        val activeInfo: MasterFragranceDiffuserInfo
    ) : FragranceControlActionType

    data class OpenFavoriteFragranceSelector(
        val bayType: DiffuserBayType,
        val activeInfo: MasterFragranceDiffuserInfo,
        val bayFragrance: DiffuserBayFragrance?
    ) : FragranceControlActionType

    data class OpenTimerSelector(
        val currentMode: OperationMode,
        val currentTime: Long,
        val activeBayInfo: MasterFragranceDiffuserInfo,
        val bayFrag: DiffuserBayFragrance,
        val isDatePicker: Boolean
    ) : FragranceControlActionType

    data class OpenProductDetails(val prod: MasterProductInfo) : FragranceControlActionType
}

/**
 * Hosts a modal bottom sheet over the main fragrance screen. The sheet body swaps between the bay
 * list and the finished view, and the runtime dialog is layered on top when its flag is set.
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
    // The sheet background is enabled only while showSheet is true and flagState reads false. The
    // dismiss handler is remembered on model and onAction only, so a new sheetOpenState alone does
    // not rebuild it.
    ModalBottomSheetLayout(
        {
            // shouldUseForwardTransition picks the slide direction. On a forward change, new
            // content enters from a quarter width to the right and old content leaves a quarter
            // width to the left; the reverse change mirrors this. With a width of 400 px, that
            // offset is 100 px. A null state or any other subtype renders nothing.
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
    // Composed after the sheet layout, so the dialog draws above both the sheet and the screen
    // behind it. It leaves composition as soon as the flag reads false.
    if (getFlagValue(runtimeKeyDialogState)) {
        // Remembered with no keys, so the callback keeps the runtimeKeyDialogState from the first
        // composition.
        val onDismiss = remember {
            { clearFlagState(runtimeKeyDialogState) }
        }
        // Falls back to 0 when no bay is selected, the map has no entry for that bay, or the
        // fragrance has no expected life hours.
        val remainingLifeHours = getFragranceMap(fragranceMapState)[getSelectedBay(selectedBayState)]
            ?.fragrance
            ?.expectedLifeHours
            ?: 0
        FragranceRuntimeKeyDialog(
            diffuserType = DiffuserType.HOME,
            onDismiss = onDismiss,
            remainingLifeHours = remainingLifeHours,
        )
    }
}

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

@Composable
private fun OrderHistorySection(
    onBack: () -> Unit,
    showBottomNavState: MutableState<Boolean>
) {
    // onBack is passed both as onBackForward and as lambda, so both paths leave the same way.
    OrderHistoryScreen(
        onBackForward = onBack,
        isFromControl = true,
        showBottomNav = { setBooleanStateUnit(showBottomNavState, it) },
        lambda = onBack
    )
}

@Composable
private fun CartSheetContent(
    cart: FragranceControlSheetType.Cart,
    onEvent: (FragranceControlSheetType) -> Unit,
    onDismiss: () -> Unit,
    selectedBayFragrances: State<Map<DiffuserBayType, DiffuserBayFragrance>>,
    selectedBayType: State<DiffuserBayType>
) {

    CartBottomSheet(
        openFragranceInFragranceDetailPage = getBayFragrances(selectedBayFragrances)[getSelectedBay(selectedBayType)]?.fragrance?.name.orEmpty(),
        recommendedFragrances = cart.recommendedFragrances,
        product = cart.product,
        option = cart.option,
        handleEvent = { emitDiffusingSheet(onEvent) },
        handleRecommendedFragranceData = { recommendedFragrances, recommendedFragrance ->
            emitRecommendedFragranceSheet(onEvent, recommendedFragrances, recommendedFragrance)
        },
        onSheetDismiss = onDismiss,
        swipeDismissLabel = cart.footer,
        diffuserType = DiffuserType.HOME
    )
}

@Composable
private fun ProductDetailSheetContent(
    onEvent: (FragranceControlSheetType) -> Unit,
    productDetail: FragranceControlSheetType.ProductDetail,
    onDismiss: () -> Unit
) {
    // Keyed on onEvent, so the back lambda stays the same instance across recompositions until
    // onEvent changes.
    val onBack = remember(onEvent) {
        { emitOscillationSheet(onEvent) }
    }

    // The swap view needs both the SWAP option and a swap source. A SWAP without a source falls
    // through to the add-to-cart or upcoming-order branches below.
    val sheetParams = if (productDetail.option == ProductPurchaseOption.SWAP && productDetail.swapSource != null) {
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.Swap(productDetail.swapSource),
            primaryActionLabel = stringResource(GlobalStrings.global_swap),
            allowPurchase = false,
            onBackPressed = onBack,
            secondaryAction = productDetail.purchaseSelection?.let {
                {
                    emitPurchaseSheet(onEvent, productDetail, it)
                }
            }
        )
    } else if (productDetail.purchaseSelection == null) {
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.AddToCart(true),
            primaryActionLabel = stringResource(DiffuserStatusStringRes.add_to_cart),
            allowPurchase = true,
            onPurchase = { product, option ->
                emitBuyOptionSheet(onEvent, productDetail, product, option)
            },
            onBackPressed = onBack
        )
    } else {
        // Here purchaseSelection is non-null, so its next order date is formatted into the "add to
        // upcoming order" label.
        val dateString = format(
            productDetail.purchaseSelection.nextOrderDate,
            LocalContext.current,
            true
        )
        ProductDetailSheetParams(
            viewState = ProductDetailViewState.ProductDetailSource(productDetail.purchaseSelection.orderId),
            primaryActionLabel = stringResource(DiffuserStatusStringRes.add_to_upcoming_order, dateString),
            allowPurchase = true,
            onBackPressed = onBack
        )
    }

    // When a secondary action exists (swap with a purchase selection), dismissing the sheet runs
    // it instead of the plain dismiss.
    ProductDetailScreen(
        product = DiffuserTypeResolver.toProductDetail(productDetail.productData),
        params = sheetParams,
        onDismiss = sheetParams.secondaryAction ?: onDismiss,
        onSecondaryAction = sheetParams.secondaryAction,
        purchaseOption = productDetail.option,
        onSubscribeNowNavigate = {
            emitRecommendedSheet(onEvent, productDetail)
        }
    )
}

/**
 * Draws nothing unless the current sheet is LearnAboutSubscription.
 */
@Composable
private fun RecommendedSheetContent(
    currentModePage: MutableState<FragranceControlSheetType>,
    onEvent: (FragranceControlSheetType) -> Unit
) {

    (getCurrentSheet(currentModePage) as? FragranceControlSheetType.LearnAboutSubscription)?.let { sheet ->
        SubscriptionInfoSheet.Content { emitGroupSheet(onEvent, sheet) }
    }
}

@Composable
private fun ShipNowSheetContent(
    shipNow: FragranceControlSheetType.ShipNowSheet,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    val viewModel: ShipNowViewModel = koinViewModel()

    // Runs once per effectKey, not on every recomposition. A new key cancels the running effect
    // and starts it again.
    LaunchedEffect(shipNow.effectKey) {
        viewModel.shipNowEffect(shipNow)
    }

    ShipNowScreen(
        step = shipNow.step,
        estimatedShippingDate = LocalDateTime.now().plusDays(5),
        onNext = { emitShipNowSheet(onEvent, shipNow) },
        onClose = { emitDiffusingSheetOff(onEvent) },
        viewModel = viewModel
    )
}

@Composable
private fun ManageOrderItemSheetContent(
    sheetBayDetails: FragranceControlSheetType.SheetBayDetails,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    // ONE_TIME unless the product's purchase type is SUBSCRIPTION and it yields at least one
    // subscription product. A subscription with an empty product list still counts as ONE_TIME.
    val purchaseOption = if (
        (if (sheetBayDetails.product.purchase.type == PurchaseType.SUBSCRIPTION) {
            CollectionFactory.subscriptionProducts(sheetBayDetails.product)
        } else {
            EmptyLists.empty()
        }).isEmpty()
    ) {
        ProductPurchaseOption.ONE_TIME
    } else {
        ProductPurchaseOption.SUBSCRIPTION
    }
    val product = sheetBayDetails.product
    // onProductListClick is non-null exactly when isOneTimeSubscription is false. Both come from
    // the same flag and option check, so they always agree.
    ManageOrderItemScreen(
        onPurchaseClick = {
            emitPurchaseSheetFromUnit(onEvent, sheetBayDetails)
        },
        onProductListClick = if (FeatureFlags.Remote.isNativeSubsEnabled() && purchaseOption != ProductPurchaseOption.ONE_TIME) {
            { emitProductListSheet(onEvent, it) }
        } else {
            // Null leaves the screen without a product-list action for one-time items or when
            // native subscriptions are off.
            null
        },
        onSubscriptionPlanUpdated = {
            emitSubscriptionSheet(onEvent, sheetBayDetails)
        },
        onPurchaseDiffuseOn = {
            emitDiffusingSheetTrue(onEvent)
        },
        product = product,
        purchaseOption = purchaseOption,
        bayTitle = sheetBayDetails.bay.title,
        isOneTimeSubscription = !FeatureFlags.Remote.isNativeSubsEnabled() || purchaseOption == ProductPurchaseOption.ONE_TIME
    )
}

@Composable
private fun UnsubscribeSheetContent(
    bayConfigSelection: FragranceControlSheetType.BayConfigSelection,
    onEvent: (FragranceControlSheetType) -> Unit
) {
    val viewModel: UnsubscribeOrderViewModel = koinViewModel()

    // Restarts the effect when either key or the fragrance list changes.
    LaunchedEffect(bayConfigSelection.firstKey, bayConfigSelection.secondKey, bayConfigSelection.fragrances) {
        viewModel.unsubscribeEffect(bayConfigSelection)
    }

    UnsubscribeConfirmFragrancesScreen(
        onPrimaryAction = { emitTypeTSheet(onEvent) },
        onSwipeDismiss = { emitDiffusingSheetFalse(onEvent) },
        onBack = { emitDiffusingSheetFalseAlt(onEvent) },
        showSetupOption = true,
        viewModel = viewModel
    )
}

// This part of the screen file holds small state readers and setters and the callbacks
// that emit the sheet for each action.

@Composable
private fun WithEasyReplenishFlowLambda(
    content: @Composable () -> Unit,
) {
    content()
}

fun runAction(action: () -> Unit) {
    action()
}

fun dismissSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    // Emitting None closes whichever sheet is open.
    onSheet.invoke(FragranceControlSheetType.None)
}

// Returns the value unchanged, used as a key selector.
fun identityKey(value: Any?): Any? {
    return value
}

fun getTimerRequestState(state: State<TimerRequestState>): TimerRequestState {
    return state.value
}

fun readDp(state: State<Dp>): Dp {
    return state.value
}

fun isToggleOn(state: MutableState<Boolean>): Boolean {
    return state.value
}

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

fun dismissAndTurnOnHeater(onDismiss: () -> Unit, model: FragranceControlViewModel) {
    // The sheet is dismissed before the heater is turned on.
    onDismiss()
    model.onToggleHeaterState(true)
}

fun getBottomPadding(state: State<Dp>): Dp {
    return state.value
}

fun invokeThenSendDiffuserId(
    action: () -> Unit,
    sendDiffuser: (String, DiffuserModel) -> Unit,
    model: FragranceControlViewModel,
) {
    action()
    // The id and model are read after action() runs, so any change action() makes to the view
    // model is what gets sent.
    sendDiffuser(model.diffuserId, model.diffuserModel)
}

fun getPrimaryFunctionReference(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

fun addBottomPadding(state: State<Dp>, modifier: Modifier): Modifier {
    // The padding uses the state's value at the time of this call.
    return modifier.padding(bottom = getBottomPadding(state))
}

fun applyRequestedTimer(
    onDismiss: () -> Unit,
    model: FragranceControlViewModel,
    state: TimerRequestState,
) {
    onDismiss()
    // Callers must pass a TimerRequestState.Requested; any other state makes this cast throw
    // ClassCastException, and by then onDismiss has already run.
    model.onChangeTimer((state as TimerRequestState.Requested).timerValue, true)
}

fun getSecondaryFunctionReference(state: State<KFunction<*>>): KFunction<*> {
    return state.value
}

fun shareBayFragrance(
    context: Context,
    fragranceName: String,
    bayFragrance: DiffuserBayFragrance?,
    event: DefaultScreenViewedEvent?,
    sendEvent: (Any?) -> Unit,
) {
    // A missing bay fragrance or fragrance entity yields a null vial code, which is passed on to
    // shareFragrance as is.
    val fragranceVialCode = bayFragrance?.fragranceEntity?.fragranceVialCode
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
    // As above, only a Requested state is valid here, and the sheet is dismissed before the cast
    // is checked.
    model.onChangeTimer((state as TimerRequestState.Requested).timerValue, true)
}

fun sendShareEvent(
    event: DefaultScreenViewedEvent?,
    sendEvent: (Any?) -> Unit,
    analyticsEventGenerator: (DefaultScreenViewedEvent, Any?) -> Any?,
) {
    // With no screen event there is nothing to attribute the share to, so no analytics event is
    // sent.
    if (event != null) {
        sendEvent.invoke(analyticsEventGenerator.invoke(event, null))
    }
}

fun invokeThenPassDiffuser(
    action: () -> Unit,
    sendDiffuser: (String, DiffuserModel) -> Unit,
    model: FragranceControlViewModel,
) {
    action()
    // diffuserId and diffuserModel are read only after action() returns, so they reflect whatever
    // action() changed.
    sendDiffuser(model.diffuserId, model.diffuserModel)
}

fun runIgnoringFlag(action: () -> Unit, value: Boolean) {
    action()
}

fun onToggleChanged(state: MutableState<Boolean>, value: Boolean) {
    setToggleOn(state, value)
}

fun openDiffusionMode(
    open: (DiffuserBayType, Boolean) -> Unit,
    bayType: DiffuserBayType,
    state: State<AutoAlternateFragrances>,
) {
    // The multi-bay oscillation flag is read when this runs, not when the callback was built.
    open(bayType, getAutoAlternateFragrances(state).isDiffuserDiffusionModeOscillationMultiBay)
}

fun emitOscillationSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
}

fun invokeAndLogAutoAlternateInfo(
    openInfo: () -> Unit,
    model: DiffusionModeViewModel,
    event: DefaultScreenViewedEvent?,
) {
    // The info view is opened before the tap is logged.
    openInfo()
    model.logAutoAlternateFragrancesInfoIconTapped(event)
}

fun openRecommendedFragrance(
    onSheet: (FragranceControlSheetType) -> Unit,
    recommendedFragrances: List<ShopifyProductData>,
    recommendedFragrance: ShopifyProductData,
) {
    // Every sheet opened here reports "Cart Screen" as its screen name, whichever screen called
    // it.
    onSheet.invoke(
        FragranceControlSheetType.ProductDetailSheet(
            recommendedFragrances,
            recommendedFragrance,
            screenName = "Cart Screen",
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

fun emitDiffusingSheetTrue(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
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

fun emitPurchaseSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetailSheet,
    selection: PurchaseSelection,
) {
    // Keeping the timestamp lets the product sheet carry the detail sheet's value forward.
    val timestamp = section.timestamp
    // The detail sheet holds purchase and product separately; the product sheet needs them paired.
    val product = PurchaseWithProduct(section.purchase, section.product)
    onSheet.invoke(FragranceControlSheetType.ProductSheetType(selection, product, timestamp))
}

fun invokeAction(action: () -> Unit) {
    action()
}

fun emitBuyOptionSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetailSheet,
    productDetail: ProductDetail,
    option: ProductPurchaseOption?,
) {
    // A null option means no purchase choice was made, so no cart sheet is emitted.
    if (option != null) {
        onSheet.invoke(
            FragranceControlSheetType.Cart(
                section.selection,
                section.product,
                option,
                section.screenName,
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

fun emitLearnAboutSubscription(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductDetailSheet,
) {
    // The current detail sheet is kept inside the new one so emitRecommendedSheet can restore it.
    onSheet.invoke(FragranceControlSheetType.LearnAboutSubscription(section))
}

fun runIgnoringVial(action: () -> Unit, data: DetectedSmartVialData?) {
    action()
}

fun emitRecommendedSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.LearnAboutSubscription,
) {
    // This reopens the product detail sheet that emitLearnAboutSubscription wrapped, so the user
    // returns to the same product.
    onSheet.invoke(section.productDetail)
}

fun emitShipNowSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ShipNowSheet,
) {
    onSheet.invoke(
        FragranceControlSheetType.ShipNowSheet(
            ShipNowFlowStep.SUCCESS,
            section.purchase,
            section.product,
        ),
    )
}

fun shouldShowAutoAlternateBanner(state: State<AutoAlternateFragrances>): Boolean {
    return getAutoAlternateFragrances(state).showAutoAlternateFragrancesBanner
}

fun emitDiffusingSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
}

fun getBooleanValue(state: State<Boolean>): Boolean {
    return state.value
}

fun emitProductListSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    productList: ProductListInfoDto,
) {
    onSheet.invoke(FragranceControlSheetType.ProductList(productList))
}

fun isDiffusingInOscillationMode(state: State<AutoAlternateFragrances>): Boolean {
    return getAutoAlternateFragrances(state).isDiffuserDiffusingInOscillationMode
}

fun emitPurchaseSheetFromBay(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.SheetBayDetails,
) {
    onSheet.invoke(
        FragranceControlSheetType.ProductSheetType(section.selection, section.purchaseWithProduct),
    )
}

fun isShown(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun emitSubscriptionSheet(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.SheetBayDetails,
) {
    // All subscription fields are copied from the bay's selection, so the edit sheet starts from
    // the current order settings.
    onSheet.invoke(
        FragranceControlSheetType.EditShippingAddress(
            section.selection.id,
            section.selection.shippingAddress.addressId,
            section.selection.orderInterval,
            section.selection.quantity,
            section.selection.productVariantId,
            section.purchaseWithProduct,
        ),
    )
}

fun setShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun emitDiffusingSheetTrueAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
}

fun countBays(bays: Map<DiffuserBayType, DiffuserBayFragrance?>): Int {
    // values.size equals the map size, so bays mapped to a null fragrance are counted too.
    return bays.values.size
}

fun emitUnsubscribeSuccessSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.UnsubscribeSuccess)
}

fun getUiState(
    state: State<FragranceControlScreenUiState.Loaded>,
): FragranceControlScreenUiState.Loaded {
    return state.value
}

fun emitDiffusingSheetFalse(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(false))
}

fun getConnectionStatus(
    state: State<DeviceStateObserverConnectionStatus>,
): DeviceStateObserverConnectionStatus {
    return state.value
}

fun emitDiffusingSheetFalseAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(false))
}

fun isEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun emitVisibleSheet(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
}

fun setEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun emitVisibleSheetAlt(onSheet: (FragranceControlSheetType) -> Unit) {
    onSheet.invoke(FragranceControlSheetType.SheetVisibility(true))
}

fun createBooleanState(): MutableState<Boolean> {
    // The flag always starts false.
    return mutableStateOf(false)
}

fun openSwapProduct(
    onSheet: (FragranceControlSheetType) -> Unit,
    section: FragranceControlSheetType.ProductSheetType,
    product: ShopifyProductData,
    screen: DefaultScreenViewedEvent,
) {
    // A swap shows only the chosen product, so the recommendation list is empty.
    val list = emptyList<ShopifyProductData>()
    // This sheet is only ever opened for a swap, so the option is fixed.
    val option = ProductPurchaseOption.SWAP
    val purchase: Purchase = section.purchaseWithProduct.purchase
    val screenName = screen.screenName
    val selection = section.selection
    // The timestamp is carried over from the product sheet so the detail sheet keeps the same
    // value.
    val timestamp = section.timestamp
    onSheet.invoke(
        FragranceControlSheetType.ProductDetailSheet(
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
