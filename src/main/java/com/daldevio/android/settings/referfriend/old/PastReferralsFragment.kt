/*
 * Shows the past-referrals tab as a refreshable list backed by the view model it shares with its
 * parent fragment. The layout is bound to that view model, and the list adapter is given its
 * pastReferrals. A callback on referralsUpdated redraws the list. Pull to refresh asks for a fresh
 * load, and a screen event is logged each time the view is created.
 */
package com.daldevio.android.settings.referfriend.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.daldevio.base.analytics.ReferAFriendPastReferralsScreenEvent
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.android.R.color as ColorResources
import unnamed.DrawableDividerDecoration
import com.daldevio.android.R.drawable as DrawableResources
import unnamed.FragmentPastReferralsBinding
import unnamed.PastReferralsAdapter
import unnamed.PastReferralsListener
import unnamed.ReferFriendNavigator
import unnamed.ReferFriendViewModel
import unnamed.jx1
import unnamed.lh2
import unnamed.nk5
import unnamed.r2e
import unnamed.rj

internal class PastReferralsFragment : BaseChildFragment<ReferFriendViewModel, ReferFriendNavigator>(), PastReferralsListener {

    companion object {
        fun newInstance(): PastReferralsFragment = PastReferralsFragment()
    }

    lateinit var binding: FragmentPastReferralsBinding

    // Shared with the parent fragment, whose view model store owns the instance
    override val viewModel: ReferFriendViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Throws if no base parent fragment is found, so this page must be hosted inside one such
        // as ReferFriendFragment; extras fall back to this fragment's own when the owner does not
        // supply them.
        val owner: r2e = findBaseParentFragment()!!
        val store = owner.viewModelStore
        val extras = (owner as? jx1)?.defaultViewModelCreationExtras ?: defaultViewModelCreationExtras
        nk5.b(ReferFriendViewModel::class, store, null, extras, null, rj.a(this), null) as ReferFriendViewModel
    }
    private lateinit var adapter: PastReferralsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPastReferralsBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        binding.stateLayout.setTransitionsEnabled(false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before observeReferrals runs, because the referralsUpdated
        // callback calls reloadReferrals, which reads the lateinit adapter and would throw if it
        // ran first.
        setupRecyclerView()
        setupRefreshLayout()
        observeReferrals()

        viewModel.logScreenEvent(
            ReferAFriendPastReferralsScreenEvent()
        )
    }

    private fun observeReferrals() {
        viewModel.referralsUpdated.j(viewLifecycleOwner) {
            reloadReferrals()
        }
    }

    private fun setupRefreshLayout() {
        binding.swipeRefreshLayout.setOnRefreshListener {
            // The pull indicator is hidden at once, before loadReferrals is called, not when
            // loading ends.
            binding.swipeRefreshLayout.isRefreshing = false
            viewModel.loadReferrals()
        }
        binding.swipeRefreshLayout.setColorSchemeResources(ColorResources.global_text_primary_new)
    }

    fun reloadReferrals() {
        // Posted to the UI thread so callers on any thread can use it; the whole list is redrawn,
        // not single rows.
        requireActivity().runOnUiThread { adapter.notifyDataSetChanged() }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.j(DrawableDividerDecoration(lh2.getDrawable(requireContext(), DrawableResources.divider_dark), false, false))

        // The adapter is given viewModel.pastReferrals and this fragment as its listener;
        // reloadReferrals later tells it to redraw.
        adapter = PastReferralsAdapter(requireContext(), this, viewModel.pastReferrals)
        binding.recyclerView.adapter = adapter
    }

}
