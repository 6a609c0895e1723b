/*
 * Drives a diffuser's setup overview screen. It hosts a Compose screen backed by
 * DeviceOverviewViewModel, turns the screen's clicks into room, fragrance, timezone, Wi-Fi, repair
 * or unclaim flows, and reports the outcome through DeviceSetupCallbacks. The device ID and setup
 * entity come from the parent setup view model. onCreate starts setup, each onStart sets the
 * device up again and each onStop cancels observation. Finishing passes through an optional update
 * dialog and a survey dialog, whose results return through fragment result listeners keyed by the
 * two request-key constants. Analytics events are tagged onboarding or reset according to the
 * parent's setup flow type.
 */
package com.daldevio.devicesetup.diffuseroverview

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import com.daldevio.base.R as baseR
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BayButtonTapped
import com.daldevio.base.analytics.DiffuserOverviewScreenEvent
import com.daldevio.base.analytics.DiffuserSettingsMoreScreenEvent
import com.daldevio.base.analytics.DiffuserSetupCompleteScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.DiffuserUpdatingScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.network.NetworkUtility
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.devicesetup.R
import com.daldevio.devicesetup.diffuserdetails.DeviceDetailsDialogFragment
import com.daldevio.devicesetup.fragment.BaseDeviceSetupFragment
import com.daldevio.devicesetup.fragment.SelectFragranceFragment
import com.daldevio.devicesetup.fragment.SelectRoomFragment
import com.daldevio.devicesetup.fragment.SelectTimezoneFragment
import java.util.TimeZone
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AlertDialog
import unnamed.AnimationType
import unnamed.BayFragranceSource
import unnamed.CustomDialogWithIconArgs
import unnamed.DeviceOverviewViewModel
import unnamed.DeviceSetupCallbacks
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserOverviewScreen
import unnamed.DiffuserSetupResult
import unnamed.NextStep
import unnamed.PermissionRequester
import unnamed.SetupFlow
import unnamed.setResultListener

class DeviceOverviewFragment : BaseDeviceSetupFragment<DeviceOverviewViewModel>() {

	/**
	 * The fragment's own view model, which getViewModel also returns, so viewModel2 and
	 * getViewModel() refer to the same instance throughout.
	 */
	private val viewModel2: DeviceOverviewViewModel by viewModel()
	/**
	 * Only its onRequestPermissionsResult is used here, fed from the fragment's callback;
	 * startLocationCheck reads the grant through the static isPermissionGranted instead.
	 */
	private val locationPermissions = PermissionRequester()

	// Tracks if survey returns while fragment is not resumed/visible
	private var pendingSurveyResult = false

	// Overview screen event for the current setup flow
	private var overviewEvent: DiffuserOverviewScreenEvent? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Both listeners are registered once per fragment instance, before either dialog can be
		// shown; the keys must equal the requestKey passed to CustomDialogWithIconArgs.
		setResultListener(RK_SURVEY_POPUP) { _, bundle -> handleSurveyResult(bundle) }
		setResultListener(RK_DEVICE_UPDATE_POPUP) { _, bundle -> handleDeviceUpdateResult(bundle) }
		// Setup starts once per fragment creation, with the onboarding flag, while onStart later
		// hands over the setup entity each time the fragment starts.
		viewModel2.startDeviceSetup(getSetupViewModel().getDeviceId(), isOnboardingSetup())
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return ComposeView(requireContext()).apply {
			// Keeps the composition alive until the view tree's lifecycle is destroyed, so it
			// follows the fragment's view rather than window attachment.
			setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
			setContent {
				DiffuserOverviewScreen(
					viewModel = viewModel2,
					onBackClick = ::handleBackPress,
					onRoomClick = ::onRoomClick,
					onSlotClick = ::onSlotClick,
					onTimezoneClick = ::onTimezoneClick,
					onWifiNetworkClick = ::onWifiNetworkClick,
					onDeviceInfoClick = ::onDeviceInfoClick,
					onFixMyDeviceClick = ::onFixMyDeviceClick,
					onForgetDeviceClick = ::onForgetDeviceClick,
					onFinishClick = ::onFinishClick,
				)
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initOverviewEvent()
		// During onboarding, or while setup is unfinished, the overview event is logged; a
		// finished setup outside onboarding logs the settings "more" event instead.
		// initOverviewEvent must run first or logOverviewScreen has nothing to log.
		if (isOnboardingSetup() || !getSetupViewModel().isSetupFinished()) {
			logOverviewScreen()
		} else {
			viewModel2.logScreen(DiffuserSettingsMoreScreenEvent())
		}
		observeViewModel()
		reportScreenAppeared(true)
	}

	override fun onStart() {
		super.onStart()
		val parentViewModel = getSetupViewModel()
		// Runs on every start and pairs with cancelObservation in onStop, so the device is
		// observed only while the fragment is started.
		viewModel2.setupDevice(parentViewModel.getDeviceId(), parentViewModel.getDeviceSetupEntity())
	}

	override fun onStop() {
		viewModel2.cancelObservation()
		super.onStop()
	}

	override fun onResume() {
		super.onResume()

		if (pendingSurveyResult) {
			// The flag is cleared before the callback so a deferred survey return finishes setup
			// exactly once.
			pendingSurveyResult = false
			(getCallbacks() as DeviceSetupCallbacks?)?.onSetupFinished(true)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only the survey's return is handled, and its result code and data are ignored, so any
		// return counts as finished. When not resumed, onResume finishes it later.
		if (requestCode == SURVEY_REQUEST_CODE) {
			if (isResumed) {
				(getCallbacks() as DeviceSetupCallbacks?)?.onSetupFinished(true)
			} else {
				pendingSurveyResult = true
			}
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray,
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Every result is forwarded unfiltered; any matching by request code is left to
		// PermissionRequester.
		locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Toolbar home mirrors onBackPressed: during onboarding both return to room selection and
		// consume the event.
		return if (isOnboardingSetup() && item.itemId == android.R.id.home) {
			popToRoomSelection()
			true
		} else {
			super.onOptionsItemSelected(item)
		}
	}

	override fun onBackPressed(): Boolean {
		// Onboarding setup goes back to the room selection instead
		if (isOnboardingSetup()) {
			popToRoomSelection()
			return true
		}

		return super.onBackPressed()
	}

	override fun getScreenName() = "device_overview"

	override fun getViewModel() = viewModel2

	private fun observeViewModel() = with(getViewModel()) {
		// Observed with viewLifecycleOwner so observers detach with the view; surveyLiveData and
		// notFoundLiveData only trigger dialogs and their values are ignored.
		finishLiveData.observe(viewLifecycleOwner) {
			handleSetupStateChanged(it)
		}
		surveyLiveData.observe(viewLifecycleOwner) {
			showSurveyDialog()
		}
		notFoundLiveData.observe(viewLifecycleOwner) {
			showUnclaimedDialog()
		}
	}

	private fun popToRoomSelection() {
		cancelChildBackStackPlaceholder()

		// Flag 0 pops entries above the one named after SelectRoomFragment but keeps that entry,
		// so room selection becomes visible again.
		getParentBaseFragment()?.childFragmentManager?.popBackStack(SelectRoomFragment::class.java.simpleName, 0)
	}

	private fun initOverviewEvent() {
		// Any setup type other than ONBOARDING_SETUP is reported as DIFFUSER_RESET.
		val appFlow = if (getSetupViewModel().getDeviceSetupType() == SetupFlow.ONBOARDING_SETUP) {
			AnalyticsAppFlow.ONBOARDING
		} else {
			AnalyticsAppFlow.DIFFUSER_RESET
		}
		overviewEvent = DiffuserOverviewScreenEvent(appFlow, DiffuserSetupVersion.LEGACY)
	}

	private fun isOnboardingSetup(): Boolean {
		return getSetupViewModel().getDeviceSetupType() == SetupFlow.ONBOARDING_SETUP
	}

	private fun logOverviewScreen() {
		overviewEvent?.let { viewModel2.logScreen(it) }
	}

	private fun handleSetupStateChanged(setupFinished: Boolean) {
		// Setup not finished (not synced) and received setup complete event, log diffuser completed event
		if (setupFinished && !getViewModel().state.value.isDeviceSetupFinished) {
			if (isOnboardingSetup()) {
				viewModel2.logScreen(
					DiffuserSetupCompleteScreenEvent(AnalyticsAppFlow.ONBOARDING, DiffuserSetupVersion.LEGACY)
				)
			} else {
				viewModel2.logScreen(
					DiffuserSetupCompleteScreenEvent(AnalyticsAppFlow.DIFFUSER_RESET, DiffuserSetupVersion.LEGACY)
				)
			}
		}
		(getCallbacks() as DeviceSetupCallbacks?)?.onSetupFinished(setupFinished)
	}

	// region Dialogs
	private fun showUnclaimedDialog() {
		// Dismissing by any means pops the parent fragment's own manager stack; OK also reports
		// setup as not finished before that dismissal triggers the pop.
		AlertDialog.Builder(requireContext())
			.setMessage(R.string.fragment_device_overview_diffuser_unclaimed)
			.setPositiveButton(baseR.string.global_ok) { dialog, _ ->
				(getCallbacks() as DeviceSetupCallbacks?)?.onSetupFinished(false)
				dialog.dismiss()
			}
			.setOnDismissListener {
				getParentBaseFragment()?.parentFragmentManager?.popBackStack()
			}
			.show()
	}
	// endregion

	private fun onDeviceInfoClick() {
		val device = viewModel2.getDevice()
		val tag = DeviceDetailsDialogFragment::class.java.simpleName
		// With no device loaded, a network error is shown. If a details dialog with this tag
		// already exists, the tap does nothing, so repeated taps never stack dialogs.
		when {
			device == null -> showNetworkError()
			parentFragmentManager.findFragmentByTag(tag) == null -> {
				DeviceDetailsDialogFragment
					.newInstance(getViewModel().getDeviceId(), device)
					.show(parentFragmentManager, tag)
			}
		}
	}

	private fun onFinishClick() {
		// An unfinished device first sees the update dialog, and only its outlined-button result
		// continues to startLocationCheck through handleDeviceUpdateResult.
		if (!viewModel2.state.value.isDeviceSetupFinished) {
			showDeviceUpdateDialog()
		} else {
			startLocationCheck()
		}
	}

	private fun onFixMyDeviceClick() {
		(getCallbacks() as DeviceSetupCallbacks?)?.openFixMyDevice(
			viewModel2.getDeviceId(),
			viewModel2.getDeviceType(),
		)
	}

	private fun onForgetDeviceClick() {
		showUnclaimDialog()
	}

	private fun onRoomClick(roomNameData: DiffuserNameData) {
		// The tapped room is stored on the shared setup entity before navigating. Outside
		// onboarding the picker is told to save and finish; during onboarding it updates the
		// result and returns.
		getSetupViewModel().getDeviceSetupEntity().setRoomName(roomNameData)

		val fragment = if (!isOnboardingSetup()) {
			SelectRoomFragment.newInstance(NextStep.SAVE_AND_FINISH)
		} else {
			SelectRoomFragment.newInstance(NextStep.UPDATE_RESULT_AND_RETURN)
		}
		getParentBaseFragment()?.replaceChildFragment(fragment, true, animation = AnimationType.ANIM_SLIDE_HORIZONTAL)
	}

	private fun onSlotClick(bay: DiffuserBayType) {
		// Bay taps act only during onboarding. The event carries the setup-complete screen and a
		// label: FIRST_BAY maps to bay 1 and any other bay to bay 2.
		if (isOnboardingSetup()) {
			viewModel2.getAnalyticsRepository().logEvent(
				BayButtonTapped(
					DiffuserSetupCompleteScreenEvent(
						AnalyticsAppFlow.ONBOARDING,
						DiffuserSetupVersion.LEGACY,
					),
					if (bay == DiffuserBayType.FIRST_BAY) {
						getString(R.string.global_bay_1)
					} else {
						getString(R.string.global_bay_2)
					},
					viewModel2.getDeviceId(),
					DiffuserAnalyticsMapper.toAnalyticsType(viewModel2.getDeviceType()),
				)
			)
			getParentBaseFragment()?.replaceChildFragment(
				SelectFragranceFragment.newInstance(
					BayFragranceSource.fromClaimNavigation(true, bay),
					NextStep.UPDATE_RESULT_AND_RETURN,
				),
				true,
				animation = AnimationType.ANIM_SLIDE_HORIZONTAL,
			)
		}
	}

	private fun onTimezoneClick(deviceTimezone: TimeZone) {
		// Same split as onRoomClick: the timezone goes onto the setup entity, and the next step
		// depends on whether this is onboarding.
		getSetupViewModel().getDeviceSetupEntity().setTimezone(deviceTimezone)
		val fragment = if (!isOnboardingSetup()) {
			SelectTimezoneFragment.newInstance(NextStep.SAVE_AND_FINISH)
		} else {
			SelectTimezoneFragment.newInstance(NextStep.UPDATE_RESULT_AND_RETURN)
		}
		getParentBaseFragment()?.replaceChildFragment(fragment, true, animation = AnimationType.ANIM_SLIDE_HORIZONTAL)
	}

	private fun onWifiNetworkClick() {
		// During onboarding the Wi-Fi row is ignored; only an existing setup opens Wi-Fi setup.
		if (!isOnboardingSetup()) {
			(getCallbacks() as DeviceSetupCallbacks?)?.openWifiSetup(
				viewModel2.getDeviceId(),
				viewModel2.getDeviceType(),
			)
		}
	}

	private fun startLocationCheck() {
		// Records whether fine location is already granted, true or false, before onboarding
		// starts; no permission is requested here.
		setResultPlaceholder("location_permission", PermissionRequester.isPermissionGranted(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION))

		viewModel2.startOnboarding(overviewEvent)
	}

	private fun handleSurveyResult(data: Bundle) {
		// Tracked for every survey result, whichever button closed the dialog.
		getViewModel().trackSurvey()

		// API 33 and above use the typed getter, older versions cast. Only FILLED_BUTTON_PRESSED
		// opens the survey, whose return lands in onActivityResult; any other or missing result
		// finishes setup at once.
		if ((if (Build.VERSION.SDK_INT >= 33) data.getParcelable("com.daldevio.android.data.result", DiffuserSetupResult::class.java) else data.getParcelable("com.daldevio.android.data.result") as? DiffuserSetupResult) == DiffuserSetupResult.FILLED_BUTTON_PRESSED) {
			(getCallbacks() as DeviceSetupCallbacks?)?.openSurvey("SURVEY_ID_PLACEHOLDER", SURVEY_REQUEST_CODE)
		} else {
			(getCallbacks() as DeviceSetupCallbacks?)?.onSetupFinished(true)
		}
	}

	private fun handleDeviceUpdateResult(data: Bundle) {
		// Only the outlined-button result continues; any other or missing result leaves the user
		// on this screen.
		if ((if (Build.VERSION.SDK_INT >= 33) data.getParcelable("com.daldevio.android.data.result", DiffuserSetupResult::class.java) else data.getParcelable("com.daldevio.android.data.result") as? DiffuserSetupResult) == DiffuserSetupResult.OUTLINED_BUTTON_PRESSED) {
			startLocationCheck()
		}
	}

	private fun showDeviceUpdateDialog() {
		// Marks that the update popup was shown, before the dialog and its analytics event.
		setResultPlaceholder("update_fw_popup_shown", true)

		CustomDialogWithIcon
			.newInstance(
				CustomDialogWithIconArgs(
					title = getString(R.string.dialog_diffuser_update_title),
					message = getString(R.string.dialog_diffuser_update_message),
					textButton = getString(baseR.string.global_got_it),
					requestKey = RK_DEVICE_UPDATE_POPUP
				)
			)
			.show(
				parentFragmentManager,
				CustomDialogWithIcon::class.java.simpleName
			)
		if (isOnboardingSetup()) {
			viewModel2.logScreen(
				DiffuserUpdatingScreenEvent(
					AnalyticsAppFlow.ONBOARDING,
					DiffuserSetupVersion.LEGACY
				)
			)
		} else {
			viewModel2.logScreen(
				DiffuserUpdatingScreenEvent(
					AnalyticsAppFlow.DIFFUSER_RESET,
					DiffuserSetupVersion.LEGACY
				)
			)
		}
	}

	private fun showSurveyDialog() {
		CustomDialogWithIcon
			.newInstance(
				CustomDialogWithIconArgs(
					title = getString(R.string.dialog_onboarding_survey_title),
					message = getString(R.string.dialog_onboarding_survey_message),
					icon = R.drawable.ic_survey,
					filledButton = getString(baseR.string.global_yes),
					outlinedButton = getString(baseR.string.global_no_thanks),
					requestKey = RK_SURVEY_POPUP
				)
			)
			.show(
				parentFragmentManager,
				CustomDialogWithIcon::class.java.simpleName
			)
	}

	private fun showNetworkError() {
		showErrorMessage(
			if (!NetworkUtility.isOnline()) {
				baseR.string.please_check_your_internet_connection
			} else {
				baseR.string.error_something_went_wrong
			}
		)
	}

	private fun showUnclaimDialog() {
		val dialog = AlertDialog.Builder(requireContext())
			.setTitle(baseR.string.dialog_unclaim_title)
			.setMessage(baseR.string.dialog_unclaim_message)
			.setPositiveButton(baseR.string.dialog_unclaim_submit) { dialog, _ ->
				if (NetworkUtility.isOnline()) {
					viewModel2.unclaimDevice()
				} else {
					showNetworkError()
				}
				dialog.dismiss()
			}
			.setNegativeButton(baseR.string.global_cancel) { dialog, _ ->
				dialog.dismiss()
			}
			.create()
		// The button is tinted in the show listener because the dialog's buttons exist only once
		// it is shown.
		dialog.setOnShowListener {
			with(dialog.getButton(DialogInterface.BUTTON_POSITIVE)) {
				setTextColor(
					ContextCompat.getColor(
						requireContext(),
						R.color.error
					)
				)
			}
		}
		dialog.show()
	}

	private fun handleBackPress() {
		val parentFragment = getParentBaseFragment()
		// The parent gets the first chance; the activity's dispatcher handles back only when the
		// parent declines or there is no parent.
		if (parentFragment != null) {
			if (!parentFragment.onBackPressed()) {
				getBaseActivity()?.onBackPressedDispatcher?.onBackPressed()
			}
		} else {
			getBaseActivity()?.onBackPressedDispatcher?.onBackPressed()
		}
	}

	// region Companion
	companion object {
		private const val RK_SURVEY_POPUP = "com.daldevio.android.request_key.survey_popup"
		private const val RK_DEVICE_UPDATE_POPUP = "com.daldevio.android.request_key.device_update_popup"

		fun newInstance() = DeviceOverviewFragment()
		/**
		 * Passed to openSurvey and compared in onActivityResult, so both uses must keep this same
		 * value.
		 */
		private const val SURVEY_REQUEST_CODE = 112
	}
	// endregion
}
