package unnamed

import com.daldevio.datasources.entity.subscriptions.EligibleOffer

/** The retention offer shown while unsubscribing from all, and whether it has been applied. */
data class UnsubscribeOfferState(
    val offer: EligibleOffer,
    val applied: Boolean,
)
