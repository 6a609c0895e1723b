/*
 * Shows the refer-a-friend screen as two swipeable tabs, current referrals and past referrals,
 * under a toolbar with a back indicator. onViewCreated connects a ViewPager2 adapter to the
 * TabLayout through TabLayoutMediator, which asks configureTab for each tab's title. It then asks
 * the view model to load referrals. newInstance stores the user's email and names as fragment
 * arguments under the EXTRA keys.
 */
package com.daldevio.android.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.daldevio.baseui.fragment.BaseParentFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.FragmentReferFriendBinding
import unnamed.ReferFriendNavigator
import unnamed.ReferFriendViewModel
import com.daldevio.android.R.string as SettingsStrings
import unnamed.ToolbarIndicator
import unnamed.bundleOf

class ReferFriendFragment(): BaseParentFragment<ReferFriendViewModel, ReferFriendNavigator>() {

    override val viewModel: ReferFriendViewModel by viewModel()

    private lateinit var binding: FragmentReferFriendBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentReferFriendBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireBaseActivity().setupToolbar(
            backIndicatorType = ToolbarIndicator.INDICATOR_BACK,
            toolBar = binding.toolbarLayout.toolbar,
            toolbarTitle = getString(SettingsStrings.title_refer_friend)
        )

        // Sets the adapter that will be used to populate the sections'
        // fragments.
        val pagerAdapter = ReferralsPagerAdapter(this)
        // The adapter has to be set before TabLayoutMediator.attach, which fails on a ViewPager2
        // without an adapter and builds one tab per adapter item.
        binding.viewPager.adapter = pagerAdapter

        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab, position ->
            configureTab(tab, position)
        }.attach()

        viewModel.loadReferrals()
    }

    /**
     * Built with this fragment, so the pages are child fragments tied to this fragment's
     * lifecycle. The count of 2 must match the positions handled in createFragment and
     * configureTab; any other position throws in createFragment.
     */
    inner class ReferralsPagerAdapter(
        fragment: Fragment,
    ): FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> ReferralsFragment.newInstance()
            1 -> PastReferralsFragment.newInstance()
            else -> throw UnsupportedOperationException("Not specified page")
        }
    }

    companion object {
        /**
         * Sets the title of the tab at the given position
         */
        private fun configureTab(
            tab: TabLayout.Tab,
            position: Int
        ) {
            // Positions other than 0 and 1 would leave the tab untitled; getItemCount keeps them
            // from occurring.
            when (position) {
                0 -> tab.setText(SettingsStrings.fragment_refer_friend_referrals)
                1 -> tab.setText(SettingsStrings.fragment_refer_friend_past_referrals)
            }
        }

        /**
         * @param email user email
         * @param firstName first name for the user
         * @param lastName last name for the user
         *
         * @return new instance for the current fragment
         */
        fun newInstance(email: String, firstName: String?, lastName: String?): ReferFriendFragment = ReferFriendFragment().apply {
            // The first and last name may be null and are stored as given; the email is required.
            this.arguments = bundleOf(
                EXTRA_EMAIL to email,
                EXTRA_FIRST_NAME to firstName,
                EXTRA_LAST_NAME to lastName
            )
        }

        /**
         * User email
         */
        const val EXTRA_EMAIL: String = "com.daldevio.android.extra.email"

        /**
         * User first name
         */
        const val EXTRA_FIRST_NAME: String = "com.daldevio.android.extra.first_name"

        /**
         * User last name
         */
        const val EXTRA_LAST_NAME: String = "com.daldevio.android.extra.last_name"
    }
}
