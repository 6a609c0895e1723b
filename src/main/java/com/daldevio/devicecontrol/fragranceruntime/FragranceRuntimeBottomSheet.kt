/*
 * Shows a bottom sheet with how much fragrance a diffuser has left and, in the low state, shopping
 * options. FragranceRuntimeBottomSheet is the stateful entry point. It reads a view model's UI
 * state and asks it to load data whenever the caller's runtime data differs from what that state
 * holds. It also logs a screen-viewed event and sends analytics actions to the view model before
 * calling the caller's purchase callbacks. FragranceRuntimeBottomSheetContent is stateless: it
 * maps runtime hours to a full, medium or low label through thresholds built from the expected
 * fragrance life. It then lays out the info rows and swap button, and adds explore options only
 * when the data asks for them.
 */
package com.daldevio.devicecontrol.fragranceruntime

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceRuntimeScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.designsystem.components.FragranceUsageHeader
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.customHoursAndMinutesPlurals
import com.daldevio.designsystem.utility.delayedAnimateContentSize
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.subscriptions.order.PurchaseWithProduct

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R
import unnamed.LowFragranceExploreOptions
import unnamed.PurchaseSelection

/**
 * Stateful wrapper: the caller supplies the live runtime data and navigation callbacks, while
 * recommendations, the upcoming order, the selected product and the error flags come only from the
 * view model's Content state. Until that state is Content, the sheet receives null data and empty
 * or false defaults.
 */
@Composable
fun FragranceRuntimeBottomSheet(
    modifier: Modifier = Modifier,
    onMoreInfoClick: () -> Unit,
    onSwapFragranceClick: () -> Unit,
    fragranceRuntimeData: FragranceRuntimeData,
    expectedFragranceLife: Int,
    onViewOrderClicked: () -> Unit = {},
    onTrackPackageClicked: (orderId: String) -> Unit = {},
    onRecommendedFragranceCallback: (
        fragrances: List<ShopifyProductData>,
        selectedFragrance: ShopifyProductData,
        event: DefaultScreenViewedEvent
    ) -> Unit = { _, _, _ -> },
    onOrderProductCallback: (
        selectedFragrance: ShopifyProductData,
        upcomingOrder: PurchaseSelection,
        event: DefaultScreenViewedEvent
    ) -> Unit = { _, _, _ -> },
    onHideBottomSheet: () -> Unit,
    onUpcomingOrderCallback: (
        fragrances: List<ShopifyProductData>,
        selectedFragrance: ShopifyProductData,
        event: DefaultScreenViewedEvent
    ) -> Unit = { _, _, _ -> },
    onPurchaseCallback: (
        upcomingOrder: PurchaseSelection,
        purchaseWithProduct: PurchaseWithProduct
    ) -> Unit = { _, _ -> },
    onNeedOrderSoonerCallback: (
        upcomingOrder: PurchaseSelection
    ) -> Unit = {},
    initialDataSet: Boolean = false,
    analyticsAppFlow: AnalyticsAppFlow = AnalyticsAppFlow.DIFFUSER_CONTROL,
    diffuserType: DiffuserType = DiffuserType.HOME,
    viewModel: FragranceRuntimeViewModel = koinViewModel()
) {
    // Collected with lifecycle awareness, so state updates stop reaching the sheet while the
    // lifecycle is below the started state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Any state that is not Content becomes null here, and every read below then falls back to
    // null, an empty list or false.
    val content = state as? FragranceRuntimeUIState.Content
    // Remembered across recompositions so that initialDataSet forces at most one load; the effect
    // below clears it after dispatching.
    var getInitialData by remember { mutableStateOf(initialDataSet) }

    // True when the runtime, truncated to whole hours, has reached the low threshold for this
    // expected life. For example, 7,200 seconds is 2 hours, which counts if the low threshold is
    // 2.
    val isFragranceLow = isFragranceAboveLowThreshold(
        expectedFragranceLife,
        fragranceRuntimeData.currentRuntime
    )

    // Rebuilt on every composition from the caller's data, not from the view model's copy, so
    // analytics describe what the caller passed in. The same instance is handed to every logging
    // action and callback below.
    val userEvent = FragranceRuntimeScreenViewedEvent(
        flow = analyticsAppFlow,
        runtime = fragranceRuntimeData.getRuntimeAnalyticsString(LocalContext.current),
        daysSinceRefill = fragranceRuntimeData.daysSinceRefillTimestamp.toString(),
        productName = fragranceRuntimeData.fragranceName,
        productSku = fragranceRuntimeData.fragranceCode,
        bayType = fragranceRuntimeData.bay.toAnalyticsEvent()
    )

    // Logs the screen view through the current lifecycle owner.
    AnalyticsScreenLog(userEvent, AnalyticsLocal.current)

    // Keyed on both the input data and the state, so the check runs again after each state
    // emission. Once the loaded Content matches the code, runtime and intensity of the input, no
    // further load is sent. While state is not Content, the null-safe reads are null, so any
    // non-null input field counts as a mismatch and causes a load.
    LaunchedEffect(fragranceRuntimeData, state) {
        // Reload when the shown fragrance no longer matches or initial data is requested
        if (content?.fragranceRuntimeData?.fragranceCode != fragranceRuntimeData.fragranceCode ||
            content?.fragranceRuntimeData?.currentRuntime != fragranceRuntimeData.currentRuntime ||
            content?.fragranceRuntimeData?.currentIntensityName != fragranceRuntimeData.currentIntensityName ||
            getInitialData
        ) {
            // The load carries the low flag computed above, so the view model knows whether
            // shopping data is relevant.
            viewModel.dispatcherViewAction(
                FragranceRuntimeViewAction.GetInitialData(
                    fragranceRuntimeData,
                    isFragranceLow
                )
            )
            // Cleared after the first dispatch so a forced load happens only once; later loads
            // depend only on mismatches.
            getInitialData = false
        }
    }


    // This is the view model's copy of the runtime data, and it drives the display. The caller's
    // fragranceRuntimeData is used only for comparison, analytics and load requests.
    val displayFragranceRuntimeData = content?.fragranceRuntimeData
    val recommendedFragrances = content?.recommendedFragrances ?: emptyList()
    val upcomingOrder = content?.upcomingOrder
    val isLoading = content?.isLoading ?: false
    val orderData = content?.order
    val selectedFragrance = content?.productData
    val error = content?.error ?: false
    val productNotFound = content?.productNotFound ?: false

    // The buy action has two branches. With both an upcoming order and a selected product, it logs
    // an add-to-order event and calls onOrderProductCallback. With only a product, it logs
    // buy-again and calls onRecommendedFragranceCallback. With no product, it does nothing.
    // Tapping a recommendation sends the whole list to onUpcomingOrderCallback. Try again sends
    // the load request again without touching getInitialData.
    FragranceRuntimeBottomSheetContent(
        modifier = modifier,
        data = displayFragranceRuntimeData,
        recommendedFragrances = recommendedFragrances,
        upcomingOrder = upcomingOrder,
        isLoading = isLoading,
        expectedFragranceLife = expectedFragranceLife,
        onHideBottomSheet = onHideBottomSheet,
        viewOrderClicked = onViewOrderClicked,
        trackPackageClicked = onTrackPackageClicked,
        onMoreInfoClick = onMoreInfoClick,
        onSwapFragranceClick = onSwapFragranceClick,
        buyFragranceClicked = {
            if (upcomingOrder != null && selectedFragrance != null) {
                // The analytics action is sent before the callback, so the event is logged even if
                // the callback navigates away.
                viewModel.dispatcherViewAction(
                    FragranceRuntimeViewAction.LogAddFragranceToOrderEvent(
                        analyticsScreen = userEvent,
                        fragranceRuntimeData = fragranceRuntimeData
                    )
                )
                onOrderProductCallback(selectedFragrance, upcomingOrder, userEvent)
            } else if (selectedFragrance != null) {
                // This is the fallback when there is no upcoming order: the product is offered as
                // a fresh purchase along with the recommendations.
                viewModel.dispatcherViewAction(
                    FragranceRuntimeViewAction.LogBuyAgainEvent(
                        fragranceRuntimeData = fragranceRuntimeData,
                        analyticsScreen = userEvent
                    )
                )
                onRecommendedFragranceCallback(recommendedFragrances, selectedFragrance, userEvent)
            }
        },
        onRecommendedFragrancesClick = { fragrance ->
            onUpcomingOrderCallback(
                recommendedFragrances,
                fragrance,
                userEvent
            )
        },
        onUpcomingOrderProductClick = onPurchaseCallback,
        needOrderSoonerClicked = {
            viewModel.dispatcherViewAction(
                FragranceRuntimeViewAction.LogNeedItSoonerTapped(
                    analyticsScreen = userEvent
                )
            )
            onNeedOrderSoonerCallback(it)
        },
        order = orderData,
        productData = selectedFragrance,
        hasError = error,
        onTryAgainClicked = {
            viewModel.dispatcherViewAction(
                FragranceRuntimeViewAction.GetInitialData(
                    fragranceRuntimeData,
                    isFragranceLow
                )
            )
        },
        diffuserType = diffuserType,
        productNotFound = productNotFound
    )

}


/**
 * Stateless layout. The header, three or four info rows and the swap button are always drawn. The
 * low-fragrance explore options appear only when data is non-null and its own check approves them.
 * A null data draws empty names, zero runtime and zero days since refill.
 */
@Composable
fun FragranceRuntimeBottomSheetContent(
    modifier: Modifier = Modifier,
    data: FragranceRuntimeData?,
    onMoreInfoClick: () -> Unit,
    onSwapFragranceClick: () -> Unit,
    recommendedFragrances: List<ShopifyProductData>,
    upcomingOrder: PurchaseSelection?,
    isLoading: Boolean,
    expectedFragranceLife: Int,
    viewOrderClicked: () -> Unit,
    trackPackageClicked: (orderId: String) -> Unit,
    buyFragranceClicked: () -> Unit,
    onHideBottomSheet: () -> Unit,
    onRecommendedFragrancesClick: (fragrance: ShopifyProductData) -> Unit,
    onUpcomingOrderProductClick: (
        upcomingOrder: PurchaseSelection,
        purchaseWithProduct: PurchaseWithProduct
    ) -> Unit,
    needOrderSoonerClicked: (upcomingOrder: PurchaseSelection) -> Unit,
    order: ShopifyOrderData?,
    productData: ShopifyProductData?,
    onTryAgainClicked: () -> Unit,
    hasError: Boolean,
    diffuserType: DiffuserType,
    productNotFound: Boolean
) {
    // A null data counts as zero runtime, which lands in the first band and shows the full label,
    // provided the medium threshold is above zero. isLowState then drives both the button text and
    // the explore-options decision.
    val (text, textColor, isLowState) = getFragranceRuntimeTextAndColor(
        expectedFragranceLife = expectedFragranceLife,
        runtime = data?.currentRuntime ?: 0L,
    )

    // The outer column owns the sheet background and gets onHideBottomSheet through
    // smoothSlideDownToClose. It also animates size changes, such as when the explore options
    // appear after loading.
    Column(modifier = modifier
            .fillMaxWidth()
            .background(color = PuraTheme.colors.background)
            .smoothSlideDownToClose(onHideBottomSheet)
            .delayedAnimateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Column(
            modifier = Modifier
                .padding(top = PuraTheme.globalDimens.paddingXlarge)
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingSmall)
                    .padding(top = PuraTheme.globalDimens.padding10)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Empty strings stand in for the name and image URL while data is null.
                FragranceUsageHeader(
                    fragranceName = data?.fragranceName ?: "",
                    fragranceImageUrl = data?.fragranceImageUrl ?: ""
                )
            }

            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // A rounded card that groups the info rows; its inner padding separates the rows from
            // the rounded edge.
            Column(
                modifier = Modifier
                    .background(
                        color = colorResource(R.color.bg_splash_screen),
                        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge)
                    )
                    .fillMaxWidth()
                    .padding(
                        horizontal = PuraTheme.globalDimens.paddingLarge,
                        vertical = PuraTheme.globalDimens.padding20
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Fragrance remaining row with More Info button
                FragranceRuntimeInfoRow(
                    modifier = Modifier.weight(1f),
                    label = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                    value = text,
                    style = PuraTheme.typography.bodySmallSemiBold.copy(color = textColor),
                ) {
                    // The icon keeps its own colours because the tint is Unspecified. It is placed
                    // in the row's trailing content slot, after the value text.
                    IconButton(
                        onClick = onMoreInfoClick,
                        modifier = Modifier
                            .padding(start = PuraTheme.globalDimens.paddingSmall)
                            .size(PuraTheme.globalDimens.size16)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.more_info_icon),
                            contentDescription = stringResource(R.string.cd_more_info),
                            modifier = Modifier.fillMaxSize(),
                            tint = Color.Unspecified,
                        )
                    }
                }
                // Each row after the first sits below a fixed gap of paddingNormal height.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                // Fragrance runtime row
                FragranceRuntimeInfoRow(
                    label = stringResource(R.string.dialog_fragrance_runtime_fragrance_runtime),
                    value = customHoursAndMinutesPlurals(
                        hours = data?.runtimeHours?.toInt() ?: 0,
                        minutes = data?.runtimeMinutes?.toInt() ?: 0
                    )
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                // Fragrance intensity row
                FragranceRuntimeInfoRow(
                    label = stringResource(R.string.dialog_fragrance_runtime_fragrance_intensity),
                    value = data?.currentIntensityName ?: ""
                )
                // Days since refill row (not shown for CAR diffuser)
                if (data?.diffuserType != DiffuserType.CAR) {
                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                    // A missing value becomes 0 and shows as "0". Any negative value, for example
                    // -1, shows the unknown string instead of a number. When data is null, its
                    // type is not CAR, so this row still appears.
                    val daysSinceRefillTimestamp = data?.daysSinceRefillTimestamp ?: 0
                    FragranceRuntimeInfoRow(
                        label = stringResource(R.string.dialog_fragrance_runtime_fragrance_days_since_refill),
                        value =
                            if (daysSinceRefillTimestamp >= 0) daysSinceRefillTimestamp.toString()
                            else stringResource(R.string.global_unknown)
                    )
                }
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // Swap Fragrance button
            val swapIcon =
                if (data?.diffuserType != DiffuserType.CAR) R.drawable.ic_vial_swap_thin
                else R.drawable.ic_car_swap_cartridge

            // The icon and label change with the diffuser type: car diffusers always get the
            // cartridge icon and the swap text. Other types get the vial icon, and in the low
            // state the label asks for a fresh vial instead.
            FilledButton(
                onClick = onSwapFragranceClick,
                horizontalPadding = PuraTheme.globalDimens.paddingSmall,
                contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone)
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(swapIcon),
                    contentDescription = stringResource(R.string.cd_swap_fragrance),
                    modifier = Modifier
                        .height(dimensionResource(R.dimen.bottom_bar_icon_height))
                        .padding(end = PuraTheme.globalDimens.paddingSmall),
                    tint = PuraTheme.colors.onButton,
                )

                ButtonText(
                    stringResource(
                        if (isLowState && data?.diffuserType != DiffuserType.CAR)
                            R.string.dialog_fragrance_runtime_insert_fresh_vial
                        else
                            R.string.dialog_fragrance_runtime_swap_fragrance
                    )
                )
            }

            // This gap is added only when the explore options will not follow, so the sheet still
            // ends with bottom space. The same check is repeated below to decide whether the
            // options are shown.
            if (data != null && !data.shouldShowLowFragranceExploreOptions(isLowState, productNotFound)) {
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingXxlarge))
            }

        }

        // The options sit outside the padded inner column, so they span the full sheet width. They
        // receive the loading flag as their installments-loading state, and they receive the error
        // flag together with the retry action.
        if (data?.shouldShowLowFragranceExploreOptions(isLowState, productNotFound) == true) {
            val currentFragrance = data.fragranceName
            LowFragranceExploreOptions(
                recommendedFragrances = recommendedFragrances,
                upcomingOrder = upcomingOrder,
                currentFragrance = currentFragrance,
                diffuserType = diffuserType,
                productDataSingle = productData,
                isInstallmentsLoading = isLoading,
                onViewOrderClicked = viewOrderClicked,
                onTrackPackageClicked = trackPackageClicked,
                onBuyFragranceClicked = buyFragranceClicked,
                onRecommendedFragrancesClick = onRecommendedFragrancesClick,
                onUpcomingOrderProductClick = onUpcomingOrderProductClick,
                onNeedOrderSoonerClicked = needOrderSoonerClicked,
                order = order,
                hasError = hasError,
                onTryAgainClicked = onTryAgainClicked
            )
        }
    }
}

//<editor-fold desc="Preview">
@Preview
@Composable
fun FragranceRuntimeBottomSheetDialogHomePreview() {
    // Home preview: 3,600 seconds is 1 whole hour, with an expected life of 2. The
    // days-since-refill row shows, and since no refill timestamp is set, its value comes from
    // FragranceRuntimeData's default.
    PuraTheme {
        FragranceRuntimeBottomSheetContent(
            data = FragranceRuntimeData(
                currentRuntime = 3600,
                currentIntensityName = "Medium",
                diffuserType = DiffuserType.HOME,
                fragranceName = "Coffee Cacao",
                fragranceImageUrl = "",
                fragranceCode = "12345",
                bay = DiffuserBayType.FIRST_BAY,
                isFragranceUnknown = false
            ),
            recommendedFragrances = emptyList(),
            upcomingOrder = null,
            isLoading = false,
            expectedFragranceLife = 2,
            viewOrderClicked = {},
            trackPackageClicked = {},
            buyFragranceClicked = {},
            onRecommendedFragrancesClick = { _ -> },
            onUpcomingOrderProductClick = { _, _ -> },
            needOrderSoonerClicked = { _ -> },
            onHideBottomSheet = {},
            order = null,
            productData = null,
            onTryAgainClicked = {},
            hasError = false,
            diffuserType = DiffuserType.HOME,
            productNotFound = false,
            onMoreInfoClick = {},
            onSwapFragranceClick = {}
        )
    }
}


@Preview
@Composable
fun FragranceRuntimeBottomSheetDialogCarPreview() {
    PuraTheme {
        // Car preview: same runtime as the home preview, but the CAR type hides the
        // days-since-refill row and switches to the cartridge icon and the swap text.
        FragranceRuntimeBottomSheetContent(
            data = FragranceRuntimeData(
                currentRuntime = 3600,
                currentIntensityName = "Medium",
                diffuserType = DiffuserType.CAR,
                fragranceName = "Coffee Cacao",
                fragranceImageUrl = "",
                fragranceCode = "12345",
                bay = DiffuserBayType.NONE,
                isFragranceUnknown = false
            ),
            recommendedFragrances = emptyList(),
            upcomingOrder = null,
            isLoading = false,
            expectedFragranceLife = 2,
            viewOrderClicked = {},
            trackPackageClicked = {},
            buyFragranceClicked = {},
            onRecommendedFragrancesClick = { _ -> },
            onUpcomingOrderProductClick = { _, _ -> },
            needOrderSoonerClicked = { _ -> },
            onHideBottomSheet = {},
            order = null,
            productData = null,
            onTryAgainClicked = {},
            hasError = false,
            diffuserType = DiffuserType.CAR,
            productNotFound = false,
            onMoreInfoClick = {},
            onSwapFragranceClick = {}
        )
    }
}

/**
 * A label-and-value row that spans the full width. The modifier argument applies only to the label
 * Text, not to the row. The default value style is semibold grey, and the trailing content slot is
 * empty unless a caller fills it.
 */
@Composable
private fun FragranceRuntimeInfoRow(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
    style: TextStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.grey_clint)),
    content: @Composable () -> Unit = {}
) {
    // SpaceBetween pushes the label to the start and the value and trailing content to the end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label wraps to at most two lines and then ends in an ellipsis, so a long translation
        // cannot push the value off the row.
        Text(
            text = label,
            modifier = modifier,
            style = PuraTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 2
        )
        // The value has no line limit, so it wraps instead of being cut off; it is aligned to the
        // end.
        Text(
            text = value,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            style = style
        )
        // Drawn after the value, so a trailing icon appears at the far end of the row.
        content()
    }
}
//</editor-fold>

private fun isFragranceAboveLowThreshold(
    expectedFragranceLife: Int,
    currentRuntime: Long
): Boolean {
    // The thresholds come from the expected fragrance life, so the same runtime can be low for one
    // fragrance and not for another.
    val fragranceLevelThresholds =
        FragranceLevelThresholds.fromExpectedFragranceLife(expectedFragranceLife)

    // Seconds are converted to a Duration, and inWholeHours drops the remainder. For example,
    // 3,599 seconds is 0 hours, and 3,600 seconds is 1 hour.
    return (currentRuntime.toDuration(DurationUnit.SECONDS).inWholeHours >= fragranceLevelThresholds.low)
}

@Composable
private fun getFragranceRuntimeTextAndColor(
    expectedFragranceLife: Int,
    runtime: Long,
): Triple<String, Color, Boolean> {
    // Uses the same thresholds as isFragranceAboveLowThreshold, so the label and the low flag used
    // for loading are based on one shared calculation.
    val fragranceLevelThresholds =
        FragranceLevelThresholds.fromExpectedFragranceLife(expectedFragranceLife)
    // Whole hours pick one of three bands: [0, medium) is full, [medium, low) is medium, and
    // anything else is low. The last band also covers negative runtime. For example, with medium 2
    // and low 4, 3 hours is medium and 4 hours is low.
    val (textId, colorId, isLow) = when (runtime.toDuration(DurationUnit.SECONDS).inWholeHours) {
        in 0L until fragranceLevelThresholds.medium -> {
            Triple(
                R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full,
                R.color.fragrance_full_text_color,
                false
            )
        }

        in fragranceLevelThresholds.medium.toLong() until fragranceLevelThresholds.low -> {
            Triple(
                R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium,
                R.color.fragrance_medium_text_color,
                false
            )
        }

        else -> {
            Triple(
                R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low,
                R.color.fragrance_low_text_color,
                true
            )
        }
    }

    // Kotlin's uppercase uses the invariant locale, so the label is capitalised the same way in
    // every language.
    val text = stringResource(textId).uppercase()
    val color = colorResource(colorId)
    // Returns the display text, the resolved colour, and the low flag, which is true only for the
    // last band.
    return Triple(text, color, isLow)
}
