package unnamed

import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState

/** Where a step of the unsubscribe flow (UnsubscribeOrderScreen) leads next, or leaving it with its result. */
sealed class UnsubscribeOrderCommand : NavigationCommand() {
    data object NavigateToConfirmUnsubscribeAll : UnsubscribeOrderCommand()

    data object NavigateToUnsubscribedConfirmation : UnsubscribeOrderCommand()

    /** Leaves the flow: unsubscribed, an offer applied, or neither (back). */
    data class ExitFlow(val isUnsubscribed: Boolean = false, val isOfferApplied: Boolean = false) : UnsubscribeOrderCommand()

    /** The reasons page; with [primaryDispositionReason] its secondary reasons. */
    data class NavigateToUnsubscribeAllReasons(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val productTypes: List<String>,
        val primaryDispositionReason: CancellationReasonDataModel? = null,
    ) : UnsubscribeOrderCommand()

    data class NavigateToUnsubscribeAllOffers(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val eligibleOffers: List<EligibleOffer>,
        val primaryCancellationReason: String?,
        val secondaryCancellationReason: String?,
    ) : UnsubscribeOrderCommand()

    data class NavigateToUnsubscribeAllApplyOffer(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val eligibleOffer: EligibleOffer,
    ) : UnsubscribeOrderCommand()
}
