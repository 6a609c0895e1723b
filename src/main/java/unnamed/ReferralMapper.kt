/*
 * Turns referral REST responses into one summary entity. buildReferralSummary copies identity and
 * link fields and scales the points. It fills the entry list through referralEntries, which merges
 * completed customers with receipts that have not completed yet.
 */
package unnamed

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.rest.services.referfriend.CompletedReferralCustomer
import com.daldevio.rest.services.referfriend.GetCustomerDetailsResponseEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerResponseEntity
import com.daldevio.rest.services.referfriend.ReferralReceipt

object ReferralMapper {

    fun referralEntries(
        referralReceipt: List<ReferralReceipt>,
        completedReferralCustomers: List<CompletedReferralCustomer>
    ): List<UserPastReferral> {
        val entries = mutableListOf<UserPastReferral>()

        // Any contributedPoints above 0 gives SUCCESS. Zero or less leaves the customer PENDING.
        val successReferrals = completedReferralCustomers.map {
            UserPastReferral(
                email = it.email,
                status = if (it.contributedPoints > 0) ReferralStatus.SUCCESS else ReferralStatus.PENDING
            )
        }

        val mapped = referralReceipt.map {
            UserPastReferral(
                email = it.email,
                status = if (it.completedAt == null) ReferralStatus.SENT else ReferralStatus.PENDING)
        }

        // Only receipts without completedAt survive, all as SENT. The PENDING receipts are dropped
        // here.
        val sentReferrals = mapped.filter { it.status == ReferralStatus.SENT }

        // Completed customers come first, then sent receipts, each in input order.
        entries.addAll(successReferrals)
        entries.addAll(sentReferrals)

        return entries
    }

    fun buildReferralSummary(
        identifyReferrerResponseEntity: IdentifyReferrerResponseEntity,
        getCustomerDetailsResponseEntity: GetCustomerDetailsResponseEntity
    ): ReferralDataEntity {
        // referralPointsEarned is the points as a Double divided by the remote divisor. Example:
        // 500 points with a divisor of 100 gives 5.0.
        return ReferralDataEntity(
            id = identifyReferrerResponseEntity.id,
            email = identifyReferrerResponseEntity.email,
            referralLink = identifyReferrerResponseEntity.referralLink,
            referralCode = identifyReferrerResponseEntity.discountCode,
            referralPointsEarned = getCustomerDetailsResponseEntity.pointsEarned.toDouble() / FeatureFlags.Remote.referralPointsDivisor,
            entries = referralEntries(
                identifyReferrerResponseEntity.referralReceipts,
                getCustomerDetailsResponseEntity.referralCodeDetails.completedReferralCustomers
            )
        )
    }
}
