/*
 * Hosts the refer-a-friend screen in one of two forms, chosen by a remote flag: a Compose screen
 * with its own screen view model, or a view-based layout with a toolbar and two tabs that page
 * between current and past referrals. Both forms share the fragment's ReferFriendViewModel. Its
 * email and name values feed the Compose screen's parameters, and its loadReferrals runs once the
 * view exists. The tab pages resolve the same view model from this fragment's store, so they see
 * what it loads.
 */
package com.daldevio.android.settings.referfriend.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.daldevio.base.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.daldevio.android.settings.referfriend.old.PastReferralsFragment
import com.daldevio.android.settings.referfriend.old.ReferralsFragment
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.fragment.BaseParentFragment
import unnamed.FragmentReferFriendBinding
import unnamed.ReferFriendNavigator
import unnamed.ReferFriendScreen
import unnamed.ReferFriendScreenViewModel
import unnamed.ReferFriendViewModel
import unnamed.ToolbarIndicator
import unnamed.fi7
import unnamed.hd9
import unnamed.j17
import unnamed.k2e
import unnamed.nk5
import unnamed.ox0
import unnamed.rj
import unnamed.wa5

internal class ReferFriendFragment : BaseParentFragment<ReferFriendViewModel, ReferFriendNavigator>() {

    companion object {
        const val EXTRA_EMAIL = "com.daldevio.android.extra.email"
        const val EXTRA_FIRST_NAME = "com.daldevio.android.extra.first_name"
        const val EXTRA_LAST_NAME = "com.daldevio.android.extra.last_name"

        /**
         * Stores the email and the optional names as arguments before the fragment is attached, so
         * the values come back when the system recreates it; first and last name may be null.
         */
        fun newInstance(email: String, firstName: String?, lastName: String?): ReferFriendFragment {
            val fragment = ReferFriendFragment()
            val args = ox0.a(
                EXTRA_EMAIL to email,
                EXTRA_FIRST_NAME to firstName,
                EXTRA_LAST_NAME to lastName,
            )

            fragment.arguments = args
            return fragment
        }

        /**
         * Titles must follow the pager's page order; any position other than 0 or 1 leaves the tab
         * untitled, so this and ReferralsPagerAdapter must change together.
         */
        private fun configureTab(tab: TabLayout.Tab, position: Int) {
            when (position) {
                0 -> tab.r(R.string.fragment_refer_friend_referrals)
                1 -> tab.r(R.string.fragment_refer_friend_past_referrals)
            }
        }
    }

    /**
     * Set only in the view-based branch of onCreateView; reading it while showInCompose is true
     * would throw, which is why onViewCreated checks the flag first.
     */
    private lateinit var binding: FragmentReferFriendBinding
    /**
     * Read once when the fragment is constructed, so onCreateView and onViewCreated always take
     * the same branch even if the remote value changes in between.
     */
    private val showInCompose: Boolean = FeatureFlags.Remote.showReferFriendInCompose
    /**
     * NONE skips locking; this holds because the value is first read on the main thread, from
     * lifecycle callbacks or composition.
     */
    override val viewModel: ReferFriendViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val store = viewModelStore
        val extras = defaultViewModelCreationExtras
        nk5.b(ReferFriendViewModel::class, store, null, extras, null, rj.a(this), null) as ReferFriendViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = if (showInCompose) {
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.c)
            setContent {
                // Evaluated only when invoked, so the screen view model gets the email and names
                // the fragment view model holds at that moment.
                val parameters = { hd9.b(viewModel.email, viewModel.firstName, viewModel.lastName) }
                // The screen's view model is resolved from the composition's view model store owner
                val owner = checkNotNull(fi7.a()) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                val extras = k2e.a(owner)
                val scope = j17.c()
                val screenViewModel = nk5.b(
                    ReferFriendScreenViewModel::class,
                    owner.viewModelStore,
                    null,
                    extras,
                    null,
                    scope,
                    parameters,
                ) as ReferFriendScreenViewModel
                // The first argument is a callback into the parent fragment manager; the second is
                // the screen view model resolved above.
                ReferFriendScreen(
                    { parentFragmentManager.m1() },
                    screenViewModel,
                )
            }
        }
    } else {
        FragmentReferFriendBinding.inflate(inflater).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!showInCompose) {
            findBaseActivity()?.setupToolbar(
                ToolbarIndicator.INDICATOR_BACK,
                binding.toolbarLayout.toolbar,
                getString(R.string.title_refer_friend)
            )

            // This fragment is passed as the pages' host; PastReferralsFragment needs to find a
            // parent fragment to reach the shared view model.
            binding.viewPager.adapter = ReferralsPagerAdapter(this)
            TabLayoutMediator(binding.tabLayout, binding.viewPager, ::configureTab).a()
        }
        // Runs in both the Compose and the view-based form, each time a view is created.
        viewModel.loadReferrals()
    }

    private inner class ReferralsPagerAdapter(fragment: Fragment) : wa5(fragment) {

        /**
         * Two pages, so h is only asked for positions 0 and 1; any other position there throws
         * UnsupportedOperationException.
         */
        override fun getItemCount(): Int = 2

        /**
         * Position 0 gives the current referrals list and 1 the past ones; each call builds a new
         * instance.
         */
        override fun h(position: Int): Fragment = when (position) {
            0 -> ReferralsFragment.newInstance()
            1 -> PastReferralsFragment.newInstance()
            else -> throw UnsupportedOperationException("Not specified page")
        }
    }
}
