package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import unnamed.DiffuserBayFragrance
import unnamed.FragranceScreenOwner
import unnamed.ProductCatalog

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
