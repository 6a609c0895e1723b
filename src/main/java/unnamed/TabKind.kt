package unnamed

import androidx.annotation.StringRes

/** The two refer-a-friend tabs, in page order, with their titles. */
enum class TabKind(@StringRes val title: Int) {
    TAB_REFERRALS(R.string.fragment_refer_friend_referrals),
    TAB_PAST_REFERRALS(R.string.fragment_refer_friend_past_referrals)
}
