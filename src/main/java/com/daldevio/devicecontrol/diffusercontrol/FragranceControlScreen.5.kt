package com.daldevio.devicecontrol.diffusercontrol

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.shareFragrance
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import kotlin.reflect.KFunction
import unnamed.DiffuserBayFragrance
import unnamed.ProductDetail
import unnamed.PurchaseSelection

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
