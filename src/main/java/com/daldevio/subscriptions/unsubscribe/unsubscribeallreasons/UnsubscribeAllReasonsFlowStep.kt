package com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons

import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderState

/** Where the cancellation survey goes after a reason is chosen. */
sealed class UnsubscribeAllReasonsFlowStep {
    /** A primary reason was chosen: its secondary reasons come next. */
    data class ShowSecondaryReasons(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val productTypes: List<String>,
        val primaryDispositionReason: CancellationReasonDataModel,
    ) : UnsubscribeAllReasonsFlowStep()

    /** A secondary reason was chosen and offers stand for it. */
    data class ShowOffers(
        val basicOrderInfo: UnsubscribeOrderState.BasicOrderInfo,
        val primaryCancellationReason: String?,
        val secondaryCancellationReason: String,
        val eligibleOffers: List<EligibleOffer>,
    ) : UnsubscribeAllReasonsFlowStep()

    /** A secondary reason was chosen and no offer stands for it: the survey screen itself unsubscribes. */
    data class NoNavigation(
        val primaryCancellationReason: String?,
        val secondaryCancellationReason: String,
    ) : UnsubscribeAllReasonsFlowStep()

    data object Unsubscribe : UnsubscribeAllReasonsFlowStep()
}
