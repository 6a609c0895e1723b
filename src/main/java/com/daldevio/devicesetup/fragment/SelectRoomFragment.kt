/*
 * Lets the user pick or name a room for the device being set up. When the view is created, it
 * loads room names for the current diffuser name into viewModel4 and binds a list adapter to
 * viewModel4.roomItems. It then observes viewModel4's LiveData streams: a confirm event opens the
 * room-name dialog, an error opens a retry dialog, and a selection result writes the chosen room
 * into viewModel2.diffuserName before either opening the overview or popping back. Dialog answers
 * come back through the two request keys, whose listeners are registered in onCreate.
 */
package com.daldevio.devicesetup.fragment

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.SelectRoomNameScreenEvent
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.hideKeyboard
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.devicesetup.dialog.EnterRoomNameDialogFragment
import com.daldevio.devicesetup.dialog.RoomListLoadingFailureDialog
import com.daldevio.devicesetup.diffuseroverview.DeviceOverviewFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.DialogResult
import unnamed.FragmentResultUtils
import unnamed.IndicatorType
import unnamed.NextStep
import unnamed.RoomName
import unnamed.RoomSelectViewModel
import unnamed.SelectRoomItem
import unnamed.SelectRoomItemListener
import unnamed.SelectRoomItemViewModel
import unnamed.SetupFlow
import com.daldevio.base.R.string as StringRes
import unnamed.BlurViewHelper
import unnamed.FragmentSelectRoomBinding
import unnamed.RoomListLoadingFailureArgs
import unnamed.SetupHost
import unnamed.UnhandledEventObserver

/**
 * Passing this as the SelectRoomItemListener to the adapter lets tapped rows call
 * onDeviceSelected, which hands the choice to viewModel4.
 */
class SelectRoomFragment : BaseDeviceSetupFragment<RoomSelectViewModel>(), SelectRoomItemListener {
    private lateinit var binding: FragmentSelectRoomBinding
    private lateinit var roomsAdapter: SelectRoomItem
    /**
     * Koin's viewModel delegate gives this fragment its own instance, which getViewModel exposes
     * to the base class.
     */
    private val viewModel4: RoomSelectViewModel by viewModel()
    override fun getViewModel(): RoomSelectViewModel = viewModel4
    companion object Factory {
        /**
         * Each request key must match both the key handed to its dialog and the listener
         * registered in onCreate, or that dialog's answer is never delivered.
         */
        const val ROOM_NAME_RK = "com.daldevio.android.request_key.room_name"
        const val ROOM_LIST_LOADING_FAILURE_RK =
            "com.daldevio.android.request_key.room_list_loading_failure"
        /**
         * The next step is stored as a Serializable argument under the next_step extra.
         */
        fun newInstance(nextStep: NextStep) = SelectRoomFragment().apply {
            arguments = Bundle().apply {
                putSerializable("com.daldevio.android.extra.next_step", nextStep)
            }
        }
    }

    override fun getScreenName(): String = "select_room"

    /**
     * The !! makes an EmojiString under the room_name extra a precondition: a missing or
     * differently typed value throws NullPointerException instead of submitting.
     */
    private fun onRoomNameResult(rk: String, result: Bundle) {
        hideKeyboard(view)
        // The typed getParcelable overload only exists from API 33 on
        val roomName = if (Build.VERSION.SDK_INT >= 33) {
            result.getParcelable("com.daldevio.android.extra.room_name", EmojiString::class.java)
        } else {
            @Suppress("DEPRECATION")
            result.getParcelable<Parcelable>("com.daldevio.android.extra.room_name") as? EmojiString
        }
        viewModel4.selectRoomAndSubmit(viewModel2.flowId, roomName!!)
    }

    /**
     * CONFIRM retries loading with the current diffuser name, while REJECT leaves the whole setup
     * during onboarding and otherwise only pops this screen. A null result or any other value does
     * nothing.
     */
    private fun onRoomListLoadingFailureResult(rk: String, args: Bundle) {
        val result = if (Build.VERSION.SDK_INT >= 33) {
            args.getParcelable("com.daldevio.android.data.result", DialogResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogResult
        }
        if (result == DialogResult.CONFIRM) {
            viewModel4.loadRoomNames(viewModel2.diffuserName.name)
        } else if (result == DialogResult.REJECT) {
            if (viewModel2.setupFlow == SetupFlow.ONBOARDING_SETUP) {
                (parentCallback as SetupHost?)?.exitSetup(false)
            } else {
                finish()
            }
        }
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it from any other thread;
     * requireActivity throws if the fragment is detached.
     */
    fun notifyRoomsChangedOnUiThread() = requireActivity().runOnUiThread {
        notifyRoomsChanged()
    }

    private fun notifyRoomsChanged() {
        roomsAdapter.notifyDataSetChanged()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and is
     * added again with the next view.
     */
    private fun observeViewModel() = viewModel4.let {
        it.confirmLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onTitleButtonPair))
        it.selectedRoomLiveData.observe(viewLifecycleOwner, ::updateLoadingState)
        it.defaultResultLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onRoomSelectedNavigate))
        it.resultLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onRoomSelectedFinish))
        it.roomListLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onRoomsRefreshRequested))
        it.errorLiveData.observe(viewLifecycleOwner, UnhandledEventObserver(::onRoomListLoadingFailed))
    }

    private fun onTitleButtonPair(titleButtonPair: Pair<EmojiString, String>) {
        showEnterRoomNameDialog(titleButtonPair.first, titleButtonPair.second)
    }

    /**
     * A null selection counts as loading. For example, before any row is chosen, loading is true
     * and that flag goes to the blur and continue-button layout.
     */
    private fun updateLoadingState(selectRoomItem: SelectRoomItemViewModel?) {
        val context = requireContext()
        val loading = selectRoomItem == null
        val blurView = binding.blurView
        val btnContinue = binding.btnContinue
        BlurViewHelper.layoutBlurAndButton(context, loading, blurView, btnContinue)
    }

    /**
     * A null name keeps the previous diffuserName.name, but navigation still happens.
     */
    private fun onRoomSelectedNavigate(selectedRoomName: RoomName?) {
        selectedRoomName?.let {
            viewModel2.diffuserName.name = it
        }
        navigateToOverview()
    }

    /**
     * This behaves like onRoomSelectedNavigate, except that it pops this screen instead of opening
     * the overview.
     */
    private fun onRoomSelectedFinish(selectedRoomName: RoomName?) {
        selectedRoomName?.let {
            viewModel2.diffuserName.name = it
        }
        finish()
    }

    private fun onRoomsRefreshRequested(unit: Unit) {
        notifyRoomsChangedOnUiThread()
    }

    private fun onRoomListLoadingFailed(unit: Unit) {
        showRoomListLoadingFailure()
    }

//region Functions
    private fun setupToolbar() {
        baseActivity?.setupActionBar(
                IndicatorType.INDICATOR_BACK,
                binding.toolbarLayout.toolbar,
                getString(StringRes.fragment_select_room_title)
            )
    }

    override fun onDeviceSelected(data: SelectRoomItemViewModel) {
        viewModel4.onRoomSelected(data)
    }

    fun setupRoomsList() {
        // roomsAdapter must be assigned before observeViewModel runs, because the room-list
        // observer calls notifyDataSetChanged on it.
        roomsAdapter = SelectRoomItem(this, viewModel4.roomItems)
        binding.roomsRecyclerView.also {
            it.setHasFixedSize(true)
            it.adapter = roomsAdapter
        }
    }

    fun navigateToOverview() {
        val newFragment = DeviceOverviewFragment.newInstance()
        (parentBaseFragment)?.showChildFragment(
            newFragment,
            addToStack = true,
            type = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    /**
     * The onboarding flag and ROOM_NAME_RK go into the dialog, so its answer returns to
     * onRoomNameResult.
     */
    fun showEnterRoomNameDialog(roomName: EmojiString, buttonActionText: String) {
        EnterRoomNameDialogFragment.newInstance(
            roomName,
            buttonActionText,
            ROOM_NAME_RK,
            viewModel2.setupFlow == SetupFlow.ONBOARDING_SETUP
        ).show(
            parentFragmentManager, EnterRoomNameDialogFragment::class.java.simpleName
        )
    }

    /**
     * The continue button submits the current selection under viewModel2's flow id.
     */
    override fun onContinueClicked() {
        hideKeyboard(view)
        viewModel4.submitSelection(viewModel2.flowId)
    }

    fun showRoomListLoadingFailure() {
        RoomListLoadingFailureDialog.newInstance(
            RoomListLoadingFailureArgs(
                viewModel2.setupFlow == SetupFlow.ONBOARDING_SETUP,
                ROOM_LIST_LOADING_FAILURE_RK
            )
        ).show(parentFragmentManager, EnterRoomNameDialogFragment::class.java.simpleName)
    }

    /**
     * This pops the parent manager's back stack, which removes this screen when it was added with
     * addToStack.
     */
    override fun finish() {
        parentFragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate ties each listener to the fragment rather than its view, so it
        // is set before any dialog can answer and is not added again when the view is recreated.
        FragmentResultUtils.setResultListener(this, ROOM_NAME_RK, ::onRoomNameResult)
        FragmentResultUtils.setResultListener(
            this,
            ROOM_LIST_LOADING_FAILURE_RK,
            ::onRoomListLoadingFailureResult
        )
    }
//endregion

//region LifeCycle Functions
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSelectRoomBinding.inflate(inflater).apply {
            listener = this@SelectRoomFragment
            viewModel = viewModel4
            lifecycleOwner = viewLifecycleOwner
            // contentLayout's transitions are turned off as soon as the binding is inflated.
            contentLayout.setTransitionsEnabled(false)
        }
        // The screen event is logged each time a view is created, tagged with the LEGACY setup
        // version.
        viewModel4.logScreenEvent(SelectRoomNameScreenEvent(analyticsFlow, DiffuserSetupVersion.LEGACY))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts before the observers attach. Its outcome still reaches them, because
        // LiveData delivers the latest value when observation begins.
        viewModel4.loadRoomNames(viewModel2.diffuserName.name)
        BlurViewHelper.applyBlur(
            requireContext(),
            binding.blurView,
            binding.frameLayout
        )
        reportScreenAppeared(true)
        setupToolbar()
        // setupRoomsList must come before observeViewModel, for the adapter reason given at
        // roomsAdapter's assignment.
        setupRoomsList()
        observeViewModel()
    }
    //endregion
}
