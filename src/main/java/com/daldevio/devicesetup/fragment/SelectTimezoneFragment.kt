/*
 * A device-setup screen that lets the user pick a timezone from a list. The view model loads the
 * list, seeded with the id currently held in the shared setup-flow view model's timezoneHolder. A
 * RecyclerView adapter shows the list and reports taps back through onItemSelected. Four LiveData
 * streams drive the UI: the current selection toggles the blur and continue button, list events
 * redraw the adapter, and two result events store the chosen TimeZone before showing the device
 * overview or popping this screen. The lateinit binding is set in onCreateView, so it must run
 * before any setup done in onViewCreated.
 */
package com.daldevio.devicesetup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.SelectTimeZoneScreenEvent
import com.daldevio.base.utility.hideKeyboard
import com.daldevio.devicesetup.diffuseroverview.DeviceOverviewFragment
import java.util.TimeZone
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.BlurViewHelper
import com.daldevio.base.R.color as ColorRes
import unnamed.IndicatorType
import unnamed.NextStep
import unnamed.SelectTimezoneBinding
import unnamed.SelectTimezoneViewModel
import unnamed.SetupFlow
import com.daldevio.base.R.string as StringRes
import unnamed.TimezoneAdapter
import unnamed.TimezoneItemState
import unnamed.TimezoneSetupCallbacks
import unnamed.UnhandledEventObserver

class SelectTimezoneFragment : BaseDeviceSetupFragment<SelectTimezoneViewModel>(),
    TimezoneSetupCallbacks {

    private val viewModel: SelectTimezoneViewModel by viewModel()
    private val screenName: String = "select_timezone"
    private lateinit var binding: SelectTimezoneBinding
    private lateinit var adapter: TimezoneAdapter

    /**
     * Values go into the arguments Bundle so the framework can restore them when it recreates the
     * fragment; skipScreen defaults to false.
     */
    companion object Factory {
        fun newInstance(
            nextStep: NextStep,
            skipScreen: Boolean = false
        ): SelectTimezoneFragment {
            val fragment = SelectTimezoneFragment()
            val extras = Bundle()
            extras.putSerializable("com.daldevio.android.extra.next_step", nextStep)
            extras.putBoolean("com.daldevio.android.extra.skip_screen", skipScreen)
            fragment.arguments = extras
            return fragment
        }
    }

    //region View.

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigning the lateinit binding here is required, because setupToolbar, setupRefresh and
        // setupRecyclerView all read it later in onViewCreated.
        binding = SelectTimezoneBinding.inflate(inflater)
        binding.fragment = this
        binding.viewModel = viewModel
        // Tying data-binding observers to the view lifecycle stops them when the view is
        // destroyed, even if the fragment instance lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.rootLayout.setTransitionsEnabled(false)
        viewModel.logScreenEvent(
            SelectTimeZoneScreenEvent(analyticsFlow, DiffuserSetupVersion.LEGACY)
        )
        // The initial load passes false, while pull-to-refresh passes true; both pass the id of
        // the timezone already held by the flow.
        viewModel.loadTimezones(
            false, setupFlowViewModel
                .timezoneHolder.get().id
        )
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up button is consumed only in the FINISH step, where it leaves the flow and shows
        // the overview; every other case uses the default handling.
        return if (viewModel.nextStep == NextStep.FINISH && item.itemId == android.R.id.home) {
            exitFlow()
            showDeviceOverview()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        BlurViewHelper.applyBlur(requireContext(), binding.blurView, binding.frameLayout)
        reportScreenAppeared(true)
        setupRefresh()
        setupRecyclerView()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.getSelectedTimezoneLive().observe(viewLifecycleOwner) {
            // A null selection is passed on as a true flag to the blur helper, so the blur and
            // continue-button layout follows whether anything is picked.
            updateBlurState(it)
        }
        viewModel.getTimezonesLive().observe(viewLifecycleOwner, UnhandledEventObserver {
            onListUpdateRequested(it)
        })
        viewModel.getSelectionResultLive().observe(viewLifecycleOwner, UnhandledEventObserver {
            onZoneSelectedShowOverview(it)
        })
        viewModel.getPickedTimezoneLive().observe(viewLifecycleOwner, UnhandledEventObserver {
            onZoneSelectedFinish(it)
        })
    }

    private fun updateBlurState(it: TimezoneItemState?) {
        BlurViewHelper.layoutBlurAndButton(
            requireContext(), it == null, binding.blurView, binding.btnContinue
        )
    }

    private fun onListUpdateRequested(unit: Unit) {
        notifyListChanged()
    }

    /**
     * A null zone leaves the held timezone unchanged, but navigation to the overview still
     * happens.
     */
    private fun onZoneSelectedShowOverview(timeZone: TimeZone?) {
        timeZone?.let {
            setupFlowViewModel.timezoneHolder.set(it)
        }
        showDeviceOverview()
    }

    /**
     * A null zone skips the store, and the screen is still popped.
     */
    private fun onZoneSelectedFinish(timeZone: TimeZone?) {
        timeZone?.let {
            setupFlowViewModel.timezoneHolder.set(it)
        }
        finish()
    }

    fun setupRefresh() {
        binding.refreshLayout.run {
            setColorSchemeResources(ColorRes.global_text_primary_new)
            setOnRefreshListener { onPullToRefresh(this) }
        }
    }

    private fun onPullToRefresh(layout: SwipeRefreshLayout) {
        setAnalyticsAttribute("pull_to_refresh", true)
        val timezoneId = setupFlowViewModel.timezoneHolder.get().id
        viewModel.loadTimezones(true, timezoneId)
        // The spinner is cleared right after the load is requested, without waiting for the list
        // to arrive.
        layout.isRefreshing = false
    }

    fun setupRecyclerView() {
        // Passing this fragment as the callback receiver lets row taps reach onItemSelected.
        adapter = TimezoneAdapter(this, viewModel.timezones)
        with(binding.timezoneList) {
            // With no item animator, the full notifyDataSetChanged redraw runs without change
            // animations.
            itemAnimator = null
            adapter = this@SelectTimezoneFragment.adapter
            // Posting delays the scroll until after layout, so the list height is measured.
            post {
                scrollToSelected(this)
            }
        }
    }

    private fun scrollToSelected(rv: RecyclerView) {
        // The safe cast skips scrolling when the layout manager is not linear; the offset puts the
        // selected row's top at mid-list, e.g. a 1200px-tall list gives an offset of 600.
        with(rv.layoutManager as? LinearLayoutManager) {
            this?.scrollToPositionWithOffset(viewModel.getSelectedIndex(), rv.height / 2)
        }
    }

    private fun setupToolbar() {
        val indicatorType: IndicatorType
        with(setupFlowViewModel) {
            // Onboarding shows a back indicator; any other flow shows discard.
            indicatorType = if (setupFlow == SetupFlow.ONBOARDING_SETUP) {
                IndicatorType.INDICATOR_BACK
            } else {
                IndicatorType.INDICATOR_DISCARD
            }
        }
        baseActivity?.setupActionBar(
            indicatorType, binding.toolbarInclude.toolbar, getString(StringRes.fragment_select_timezone_title)
        )
    }

    private fun showDeviceOverview() {
        parentBaseFragment?.replaceChildFragment(
            DeviceOverviewFragment.newInstance(),
            true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }
    //endregion

    //region Properties.

    override fun getViewModel(): SelectTimezoneViewModel = viewModel

    //endregion

    //region Helpers.

    fun notifyListChanged() {
        // requireActivity throws if the fragment is detached when the list event arrives.
        requireActivity().runOnUiThread {
            refreshAdapter()
        }
    }

    private fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    //endregion

    //region Callbacks.

    override fun onContinueClicked() {
        view.hideKeyboard()
        // Only the flow's device id is handed over, and the view model decides what the continue
        // action does.
        viewModel.onPrimaryAction(setupFlowViewModel.deviceId)
    }

    override fun finish() {
        parentFragmentManager.popBackStack()
    }

    override fun onItemSelected(selectTimezoneItemViewModel: TimezoneItemState) {
        val id = selectTimezoneItemViewModel.timezone.id
        // Only the timezone id is passed; the view model resolves the selection from it.
        viewModel.pickTimezone(id)
    }
    //endregion

    override fun getScreenName(): String = screenName
}
