package unnamed

import androidx.annotation.StringRes
import com.daldevio.datasources.entity.UserPastReferralEntity

/** Loading of the user's referral data (both refer-a-friend tabs). */
enum class LoadingState {
    LOADING,
    CONTENT,
    ERROR
}

/** Outcome of sending referral e-mails; ErrorState carries the dialog's title and message. */
sealed class ReferralUiState {
    object IdleState : ReferralUiState()

    object SendingState : ReferralUiState()

    object SentState : ReferralUiState()

    data class ErrorState(@StringRes val titleResId: Int, @StringRes val messageResId: Int) : ReferralUiState()
}

/** The past-referrals tab: the formatted reward total and the invited addresses with their status. */
data class PastReferralsData(
    val rewardAmount: String,
    val referrals: List<UserPastReferralEntity>
)
