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
import unnamed.ColorRes2
import unnamed.DiffuserBayFragrance
import unnamed.DrawableRes3
import unnamed.dxb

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
