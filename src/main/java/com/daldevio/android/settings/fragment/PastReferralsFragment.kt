/*
 * Lists past referrals in a recycler view with swipe-to-refresh, as a child fragment whose view
 * model lives in the parent's store. onCreateView must run first to set binding. onViewCreated
 * then builds the adapter over the view model's referral list, hooks up refresh and observes
 * referralsUpdated, and each update redraws the whole list on the UI thread.
 */
package com.daldevio.android.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.daldevio.android.settings.R
import com.daldevio.base.analytics.ReferAFriendPastReferralsScreenEvent
import com.daldevio.baseui.fragment.BaseChildFragment
import unnamed.DrawableDividerDecoration
import unnamed.FragmentPastReferralsBinding
import unnamed.PastReferralsAdapter
import unnamed.PastReferralsViewModel
import unnamed.ReferralItemListener
import unnamed.ScreenNavigator
import unnamed.getKoinScope
import unnamed.resolveViewModel

class PastReferralsFragment : BaseChildFragment<PastReferralsViewModel, ScreenNavigator>(), ReferralItemListener {
    // View model is shared with the parent fragment through its view model store.
    override val pViewModel: PastReferralsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // This throws if there is no parent fragment, so first access must come after the fragment
        // is attached under one.
        val owner = baseParentFragment!!
        resolveViewModel(
            PastReferralsViewModel::class,
            owner.viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null,
        )
    }

    /**
     * Both fields throw if read too early: binding before onCreateView runs, and adapter before
     * setupRecyclerView runs.
     */
    lateinit var adapter: PastReferralsAdapter
    lateinit var binding: FragmentPastReferralsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPastReferralsBinding.inflate(inflater)
        binding.setViewModel(pViewModel)
        binding.contentLayout.setTransitionsEnabled(false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupSwipeRefresh()
        observeDataChanges()
        pViewModel.logScreenEvent(ReferAFriendPastReferralsScreenEvent())
    }

    private fun observeDataChanges() {
        pViewModel.referralsUpdated.observe(viewLifecycleOwner) { onReferralsChanged() }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener(::onSwipeRefresh)
        binding.swipeRefresh.setColorSchemeResources(R.color.global_text_primary_new)
    }

    fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.addItemDecoration(DrawableDividerDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.divider_dark), false, false))

        // The adapter is built once over pViewModel.referrals. Later changes reach the screen only
        // through the full redraw in notifyAdapterChanged.
        adapter = PastReferralsAdapter(requireContext(), this, pViewModel.referrals)
        binding.recyclerView.adapter = adapter
    }

    fun onReferralsChanged() {
        // Posting through the activity keeps adapter calls on the UI thread, even when this public
        // method is called from another thread.
        requireActivity().runOnUiThread(::notifyAdapterChanged)
    }

    private fun notifyAdapterChanged() {
        adapter.notifyDataSetChanged()
    }

    private fun onSwipeRefresh() {
        // The spinner is hidden right away, so it never waits for the refresh to finish.
        binding.swipeRefresh.isRefreshing = false
        pViewModel.refresh()
    }

    companion object {
        fun newInstance() = PastReferralsFragment()
    }
}
