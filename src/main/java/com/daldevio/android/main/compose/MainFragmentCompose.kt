/*
 * Hosts a Compose main screen inside a fragment and turns events from three view models into
 * dialogs, scans, permission prompts and surveys. Events from the home and rating view models, and
 * the fragment's own pendingActions stream, are observed against the view lifecycle. Actions that
 * need a resumed view either run at once or go back to MainViewModel as a PendingAction. A
 * view-lifecycle observer registers the unknown-fragrance result listener, reports start and stop
 * to the view model, and asks it to process pending actions 2 seconds after each resume. A
 * ScanFragrance result from the unknown-fragrance dialog starts a scan through the presenter.
 */
package com.daldevio.android.main.compose

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.apprating.dialog.AppRatingDialog
import com.daldevio.android.apprating.dialog.RateOnPlayStoreDialog
import com.daldevio.android.roomslist.dialog.NewFragranceDetectedDialog
import com.daldevio.android.roomslist.dialog.NewFragranceDetectedDialogArgs
import com.daldevio.base.R
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogArgs
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogFragment
import com.daldevio.devicesetup.unknownfragrance.dialogfragment.UnknownFragranceDialogResult
import com.qualtrics.digital.Qualtrics
import com.qualtrics.digital.TargetingResult
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppRatingViewModel
import unnamed.AppTheme
import unnamed.DialogHelper
import com.daldevio.android.R.drawable as Drawables
import unnamed.EventObserver
import unnamed.HomeViewModel
import unnamed.MainPresenter
import unnamed.MainScreen
import unnamed.MainViewModel
import unnamed.PendingAction
import unnamed.PermissionHelper
import unnamed.SmartVialData

class MainFragmentCompose : BaseParentFragment<MainViewModel, MainPresenter>(), PermissionHelper.Callbacks {

    /**
     * Scoped to this fragment by Koin and returned by getViewModel, so getViewModel() and
     * mainViewModel are the same instance.
     */
    private val mainViewModel: MainViewModel by viewModel()

    /**
     * Both this and scanViewModel are scoped to the activity, so other fragments of the same
     * activity share these instances and their events.
     */
    private val homeViewModel: HomeViewModel by activityViewModel()

    private val scanViewModel: AppRatingViewModel by activityViewModel()

    // Observer that handles the view's lifecycle events
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        // Runs when the observer is added in onViewCreated. The key must match the one passed in
        // UnknownFragranceDialogArgs so that the dialog's result reaches this listener;
        // registering the same key again on a new view replaces the earlier listener.
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            this@MainFragmentCompose.setFragmentResultListener(RK_UNKNOWN_FRAGRANCE) { _, bundle ->
                handleUnknownFragranceResult(bundle)
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            // Each resume posts its own callback, so resuming twice within 2000 ms leads to two
            // processPendingActions calls.
            super.onResume(owner)
            // Process pending actions after a delay
            Handler(Looper.getMainLooper()).postDelayed({
                getViewModel().processPendingActions()
            }, PENDING_VIEWS_DELAY_IN_MILLIS)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            getViewModel().onViewStarted()
        }

        override fun onStop(owner: LifecycleOwner) {
            // The view model is told before super, so it sees the stop while the view lifecycle is
            // still in its pre-stop state.
            getViewModel().onViewStopped()
            super.onStop(owner)
        }
    }

    /**
     * On API 33 and above the typed getParcelable is used; below it the untyped call plus a safe
     * cast. A missing key or another type yields null, which falls into the else branch and does
     * nothing.
     */
    private fun handleUnknownFragranceResult(bundle: Bundle) {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(
                "com.daldevio.android.result.unknown_fragrance_dialog",
                UnknownFragranceDialogResult::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>("com.daldevio.android.result.unknown_fragrance_dialog") as? UnknownFragranceDialogResult
        }
        when (result) {
            is UnknownFragranceDialogResult.ScanFragrance -> {
                // Nothing happens if no presenter is attached.
                getPresenter()?.scanFragrance(result.vialNo, result.collectionNo)
            }
            else -> Unit
        }
    }

    // Observing ViewModel LiveData and triggering actions
    private fun observeViewModels() {
        // A scan request is queued rather than started directly, so it runs through the same
        // resumed check as other pending actions.
        homeViewModel.scanRequested().observe(viewLifecycleOwner, EventObserver<Unit> {
            getViewModel().addPendingAction(PendingAction.StartScan)
        })
        homeViewModel.dialogRequests().observe(viewLifecycleOwner, EventObserver<Int> { messageId ->
            DialogHelper.show(parentFragmentManager, messageId)
        })
        scanViewModel.appRatingRequested().observe(viewLifecycleOwner, EventObserver<Unit> {
            getViewModel().addPendingAction(PendingAction.ShowAppRating)
        })
        // Unlike app rating, this dialog is shown at once with no resumed check.
        scanViewModel.rateOnPlayStoreRequested().observe(viewLifecycleOwner, EventObserver<Unit> {
            showRateOnPlayStoreDialog()
        })
        scanViewModel.surveyRequested().observe(viewLifecycleOwner, EventObserver<Unit> {
            checkTargetingLogic()
        })
        // Every emitted action goes to handleAction, which may queue it again if the view is not
        // resumed yet.
        getViewModel().pendingActions().observe(viewLifecycleOwner, EventObserver<PendingAction> { action ->
            handleAction(action)
        })
        // The unknown-fragrance dialog is used only when the remote flag is on and the code is
        // exactly "UKN"; with the flag off, a "UKN" vial gets the regular new-fragrance dialog.
        getViewModel().newFragranceDetected().observe(viewLifecycleOwner, EventObserver<SmartVialData> { data ->
            if (FeatureFlags.Remote.isUnknownFragranceFlowEnabled() && data.fragranceCode == "UKN") {
                showUnknownFragranceDialogFor(data)
            } else {
                showNewFragranceDialogFor(data)
            }
        })
    }

    // Callback for Qualtrics targeting logic result
    private fun onTargetingResult(targetingResult: TargetingResult) {
        // The survey is skipped if the fragment is detached by the time this callback arrives.
        if (targetingResult.passed()) {
            // Context is null once the fragment is detached, and then no survey is shown.
            val context = context ?: return
            Qualtrics.instance().display(context)
        }
    }

    // Starts scanning if the fragment is resumed, otherwise queues it
    private fun startScanning() {
        if (isFragmentResumed()) {
            getPresenter()?.startScan(true)
        } else {
            // Queue the scan until the fragment is resumed
            getViewModel().addPendingAction(PendingAction.StartScan)
        }
    }

    /**
     * Below API 33 nothing is shown and nothing is queued. The requested flag is set right after
     * the prompt is issued, not when the user answers; the lambda handed to PermissionHelper then
     * calls processPendingActions.
     */
    private fun requestNotificationPermission() {
        // Request notification permission if conditions are met
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getViewModel().shouldRequestNotificationPermission()) {
            if (isFragmentResumed()) {
                // Show permission prompt immediately
                PermissionHelper.requestPermission(
                    this,
                    PermissionType.NOTIFICATION,
                    PERMISSION_REQUEST,
                    getString(R.string.permission_notification_title),
                    getString(R.string.permission_notification_message),
                    Drawables.ic_notifications
                ) { _ ->
                    getViewModel().processPendingActions()
                }
                // Mark the permission as requested
                getViewModel().setNotificationPermissionRequested()
            } else {
                // Queue the request until the fragment is resumed
                getViewModel().addPendingAction(PendingAction.RequestNotificationPermission)
            }
        }
    }

    /**
     * The rating is marked as shown before the resumed check, so the flag is set even when the
     * dialog is only queued.
     */
    private fun showAppRatingDialog() {
        // Show app rating dialog if the fragment is resumed
        scanViewModel.setRatingShown(true)
        if (isFragmentResumed()) {
            AppRatingDialog.newInstance().show(
                childFragmentManager,
                AppRatingDialog::class.java.simpleName
            )
        } else {
            // Queue the app rating until the fragment is resumed
            getViewModel().addPendingAction(PendingAction.ShowAppRating)
        }
    }

    private fun showRateOnPlayStoreDialog() {
        RateOnPlayStoreDialog.newInstance().show(
            childFragmentManager,
            RateOnPlayStoreDialog::class.java.simpleName
        )
    }

    /**
     * The handled flag is set before the presenter call, even when getPresenter() returns null.
     * Later resumed calls skip the presenter and only process pending actions. The presenter's
     * completion lambda likewise processes pending actions.
     */
    private fun handleRequest(title: String) {
        // Hand the request to the presenter only once
        if (isFragmentResumed()) {
            if (!getViewModel().isRequestHandled()) {
                getViewModel().setRequestHandled(true)
                getPresenter()?.processRequest(title) {
                    getViewModel().processPendingActions()
                }
            } else {
                getViewModel().processPendingActions()
            }
        } else {
            // Queue the request until the fragment is resumed
            getViewModel().addPendingAction(PendingAction.Request(title))
        }
    }

    // Whether the fragment's view is at least resumed
    private fun isFragmentResumed(): Boolean {
        // The view check comes first because viewLifecycleOwner throws when the fragment has no
        // view.
        return view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun checkTargetingLogic() {
        // The result is delivered asynchronously to onTargetingResult.
        Qualtrics.instance().evaluateTargetingLogic { result -> onTargetingResult(result) }
    }

    // Handling action events
    private fun handleAction(action: PendingAction) {
        // Each of the four handlers checks itself whether the view is resumed before acting.
        when (action) {
            is PendingAction.ShowAppRating -> showAppRatingDialog()
            is PendingAction.RequestNotificationPermission -> requestNotificationPermission()
            is PendingAction.Request -> handleRequest(action.title)
            is PendingAction.StartScan -> startScanning()
        }
    }

    companion object {
        const val KEY_START_POSITION = "com.daldevio.android.key.start_position"
        /**
         * Request code passed to PermissionHelper for the notification prompt.
         */
        private const val PERMISSION_REQUEST = 102
        /**
         * Delay between a resume and processPendingActions.
         */
        private const val PENDING_VIEWS_DELAY_IN_MILLIS = 2000L
        /**
         * Shared by the result listener and the arguments of the unknown-fragrance dialog.
         */
        private const val RK_UNKNOWN_FRAGRANCE = "com.daldevio.request_key.unknown_fragrance"
    }

    /**
     * The lifecycle observer is attached to the view lifecycle, so its callbacks follow the view,
     * not the fragment. checkAppRating is called only after all LiveData observers are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Add lifecycle observer to handle lifecycle events
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Set up observers on ViewModel LiveData
        observeViewModels()

        scanViewModel.checkAppRating()
    }

    /**
     * Any dialog already showing under the same tag is dismissed first, so at most one such dialog
     * stays up. A null name or image URL is passed on as an empty string.
     */
    private fun showNewFragranceDialogFor(data: SmartVialData): Unit {
        val tag = NewFragranceDetectedDialog::class.java.simpleName
        val dialog = parentFragmentManager.findFragmentByTag(tag) as? DialogFragment
        dialog?.dismiss()
        val scentsData = NewFragranceDetectedDialogArgs(
            data.vialType.value,
            data.fragranceName.orEmpty(),
            data.imageUrl.orEmpty()
        )
        NewFragranceDetectedDialog
            .newInstance(scentsData)
            .show(parentFragmentManager, tag)
    }

    /**
     * Dismisses any earlier instance with the same tag. The arguments carry RK_UNKNOWN_FRAGRANCE
     * so that the result comes back to handleUnknownFragranceResult.
     */
    private fun showUnknownFragranceDialogFor(data: SmartVialData): Unit {
        val tag = UnknownFragranceDialogFragment::class.java.simpleName
        val dialog = parentFragmentManager.findFragmentByTag(tag) as? DialogFragment
        dialog?.dismiss()
        UnknownFragranceDialogFragment.newInstance(
            UnknownFragranceDialogArgs(
                RK_UNKNOWN_FRAGRANCE,
                data.vialNo,
                data.collectionNo
            )
        ).show(parentFragmentManager, tag)
    }

    /**
     * The composition is disposed when the view tree's lifecycle is destroyed, which ties it to
     * the fragment's view rather than to the fragment itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // By default uiState is collected only while the lifecycle is at least STARTED;
            // recomposition happens when the collected state changes.
            val theScents by homeViewModel.uiState().collectAsStateWithLifecycle()
            AppTheme {
                MainScreen(theScents, getPresenter(), getViewModel())
            }
        }
    }

    override fun getViewModel(): MainViewModel = mainViewModel

    override fun onPermissionsChecked(requestCode: Int, results: List<String?>) {}

    override fun onPermissionsResult(requestCode: Int, results: Map<String, String?>, allSuccess: Boolean) {}
}
