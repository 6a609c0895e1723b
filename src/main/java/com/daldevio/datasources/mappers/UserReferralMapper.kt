package com.daldevio.datasources.mappers

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.PastReferralStatus
import com.daldevio.datasources.entity.UserPastReferralEntity
import com.daldevio.datasources.entity.UserReferralDataEntity
import com.daldevio.rest.services.referfriend.GetCustomerDetailsResponseEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerResponseEntity

/**
 * Builds the user's referral summary from the identify-referrer and customer-details responses.
 */
object UserReferralMapper {

    fun map(
        referrer: IdentifyReferrerResponseEntity,
        customerDetails: GetCustomerDetailsResponseEntity
    ): UserReferralDataEntity = UserReferralDataEntity(
        id = referrer.id,
        email = referrer.email,
        referralLink = referrer.referralLink,
        discountCode = referrer.discountCode,
        totalEarned = customerDetails.pointsEarned.toDouble() / FeatureFlags.Remote.referralPointsDivisor,
        // Completed referrals come first (SUCCESS once they brought points, else PENDING), then
        // the invitations nobody has completed yet (SENT).
        pastReferrals = customerDetails.referralCodeDetails.completedReferralCustomers.map {
            UserPastReferralEntity(
                it.email,
                if (it.contributedPoints > 0) PastReferralStatus.SUCCESS else PastReferralStatus.PENDING
            )
        } + referrer.referralReceipts.filter { it.completedAt == null }.map {
            UserPastReferralEntity(it.email, PastReferralStatus.SENT)
        }
    )
}
