package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import kotlinx.coroutines.launch

@Composable
fun renderPairingModeCarScreen(
	onExitCarProOnboarding: () -> Unit,
	onDiffuserLinked: () -> Unit,
	onNoDiffuserFound: () -> Unit,
	diffuserSetupViewModel: CarOnboardingViewModel,
) {
	renderPairingModeCarContent(onExitCarProOnboarding, onDiffuserLinked, onNoDiffuserFound, diffuserSetupViewModel)
}

@Composable
private fun renderPairingModeCarContent(
	onExitCarProOnboarding: () -> Unit,
	onDiffuserLinked: () -> Unit,
	onNoDiffuserFound: () -> Unit,
	diffuserSetupViewModel: CarOnboardingViewModel,
) {
	val diffuserListState by diffuserSetupViewModel.diffuserListState.collectAsStateWithLifecycle()
	val connectivityState by diffuserSetupViewModel.connectivityState.collectAsStateWithLifecycle()
	val genericScreenState by diffuserSetupViewModel.genericScreenState.collectAsStateWithLifecycle()
	val diffuserDetailsData by diffuserSetupViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
	val onCreateState by diffuserSetupViewModel.onCreateState.collectAsStateWithLifecycle()
	val notification by diffuserSetupViewModel.notification.collectAsStateWithLifecycle()

	// Each function is wrapped with rememberUpdatedState so the long-lived observer and effects
	// call the reference from the latest composition.
	val clean by rememberUpdatedState(diffuserSetupViewModel::clean)
	val setDiffuserMACAddress by rememberUpdatedState(diffuserSetupViewModel::setDiffuserMACAddress)
	val connectToDiffuser by rememberUpdatedState(diffuserSetupViewModel::connectToDiffuser)
	val setDiffuserName by rememberUpdatedState(diffuserSetupViewModel::setDiffuserName)
	val startBLEScanning by rememberUpdatedState(diffuserSetupViewModel::startBLEScanning)
	val resetDiffuserListState by rememberUpdatedState(diffuserSetupViewModel::resetDiffuserListState)
	val updateDiffuserListState by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserListState)
	val updateGenericScreenState by rememberUpdatedState(diffuserSetupViewModel::updateGenericScreenState)
	val updateDiffuserDetailsData by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserDetailsData)
	val updateOnCreateState by rememberUpdatedState(diffuserSetupViewModel::updateOnCreateState)
	val executeGetDiffuserDetailsCommand by rememberUpdatedState(diffuserSetupViewModel::executeGetDiffuserDetailsCommand)

	var isButtonEnabled by remember { mutableStateOf(true) }
	val context = LocalContext.current
	val lifecycleOwner = LocalLifecycleOwner.current
	val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
	val coroutineScope = rememberCoroutineScope()
	// rememberSaveable keeps the open sheet across configuration changes.
	var bottomSheetType by rememberSaveable { mutableStateOf<SheetType?>(null) }
	val diffuserName = resolveText(diffuserSetupViewModel.defaultDiffuserName)

	val hideSheet = {
		coroutineScope.launch {
			// The sheet type is cleared only after hiding finishes, so the content stays in place
			// while the sheet animates out.
			sheetState.hide()
			bottomSheetType = null
		}
	}
	val showSheet: (SheetType) -> Unit = { sheetType ->
		coroutineScope.launch {
			// The type is set before showing, so the sheet has content when it expands.
			bottomSheetType = sheetType
			sheetState.show()
		}
	}
	// Either dismissal of the error dialog restarts scanning.
	val onDismissError = { startBLEScanning() }
	val onRetry = {
		updateDiffuserListState(DiffuserListState.Idle)
		// With Bluetooth switched off the onboarding is left instead of retrying
		if ((diffuserListState as? DiffuserListState.Error)?.errorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
			onExitCarProOnboarding()
		} else if (!isButtonEnabled) {
			// The primary button disables itself on tap, and a retry is what re-enables it.
			isButtonEnabled = true
		}
	}
	val spec = DiffuserPairingSpec.CarPro(LocalOnboardingConfig.current.diffuserModel)
	var isLifecycleCreated by remember { mutableStateOf(false) }

	// Marks the screen as created and restarts scanning on resume once Bluetooth is usable again
	DisposableEffect(lifecycleOwner) {
		// DisposableEffect is keyed only on lifecycleOwner, but diffuserListState is a delegated
		// State, so each event reads the current list state rather than the one seen at
		// registration.
		val observer = LifecycleEventObserver { _, event ->
			val errorState = if (diffuserListState is DiffuserListState.Error) {
				(diffuserListState as DiffuserListState.Error).errorState
			} else {
				null
			}
			// A newly added observer is replayed the events up to the current lifecycle state, so
			// ON_CREATE arrives right after addObserver and starts the animation.
			if (event == Lifecycle.Event.ON_CREATE) {
				isLifecycleCreated = true
			} else if (event == Lifecycle.Event.ON_RESUME &&
				errorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
				checkBLEPermissions(context) == BLEConnectivityErrorState.NONE
			) {
				startBLEScanning()
			}
		}
		lifecycleOwner.lifecycle.addObserver(observer)
		// Clearing the view model state on leaving keeps a stale Loaded or Error from re-running
		// the list state effect when the screen is composed again.
		onDispose {
			clean()
			resetDiffuserListState()
			lifecycleOwner.lifecycle.removeObserver(observer)
		}
	}

	// An empty result or a first connection time-out counts as "no diffuser found";
	// a loaded list connects to its first device
	LaunchedEffect(diffuserListState) {
		// A time-out only counts as "no diffuser found" when onCreateState is false, which the
		// primary button sets before scanning. Setting it back to true here makes a later time-out
		// neither navigate nor show the error dialog.
		if (diffuserListState is DiffuserListState.Empty ||
			(!onCreateState && diffuserListState is DiffuserListState.Error &&
				(diffuserListState as DiffuserListState.Error).errorState == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
		) {
			clean()
			resetDiffuserListState()
			updateOnCreateState(true)
			onNoDiffuserFound()
		} else if (diffuserListState is DiffuserListState.Loaded) {
			// Loaded must carry at least one device, because index 0 throws on an empty list. Only
			// the first device is connected; the full list is still handed to the view model
			// below.
			val device = (diffuserListState as DiffuserListState.Loaded).devices[0]
			clean()
			setDiffuserMACAddress(device.bluetoothDevice.address)
			connectToDiffuser(device.bluetoothDevice.address)
			setDiffuserName(diffuserName)
			diffuserSetupViewModel.setDiffuserList((diffuserListState as DiffuserListState.Loaded).devices)
			updateDiffuserDetailsData(
				diffuserDetailsData.copy(
					deviceVersion = if (device.bluetoothDeviceVersion == null) "1" else device.bluetoothDeviceVersion.toString()
				)
			)
		}
	}

	// The details are stored and saved before onDiffuserLinked, so they are persisted before
	// navigation.
	val onDetailsResponse: (DiffuserDetailsCommandInfo.DiffuserDetailsResponse?) -> Unit = { response ->
		clean()
		updateGenericScreenState(BLECarDiffuserScreenState.Initial)
		diffuserSetupViewModel.setDiffuserDetailsResponse(response)
		diffuserSetupViewModel.saveDiffuserDetails()
		onDiffuserLinked()
	}

	LaunchedEffect(connectivityState) {
		when (connectivityState) {
			is BLEDeviceConnectivityState.Connected.Default -> {
				val connected = connectivityState as? BLEDeviceConnectivityState.Connected
				if (connected != null) {
					// The details reply is expected through the notification effect, which calls
					// onDetailsResponse.
					executeGetDiffuserDetailsCommand(true, connected)
				} else {
					onDetailsResponse(null)
				}
			}
			is BLEDeviceConnectivityState.Error -> {
				// Connection errors go through the list state, so the same dialog and time-out
				// handling apply to them.
				updateDiffuserListState(
					DiffuserListState.Error((connectivityState as BLEDeviceConnectivityState.Error).errorState)
				)
			}
			is BLEDeviceConnectivityState.Unknown -> Unit
			else -> Unit
		}
	}

	LaunchedEffect(notification) {
		val response = (notification as? Notification.Success)?.response as? DiffuserDetailsCommandInfo.DiffuserDetailsResponse
		if (response != null) {
			onDetailsResponse(response)
		}
	}

	LaunchedEffect(genericScreenState) {
		if (genericScreenState is BLECarDiffuserScreenState.BLEError &&
			(genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState ==
			BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
		) {
			// A screen-level time-out becomes a list error so that the list state effect decides
			// whether it means "no diffuser found".
			updateDiffuserListState(
				DiffuserListState.Error((genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState)
			)
			clean()
		}
	}

	// Back asks for confirmation through the exit dialog instead of leaving directly.
	BackHandler {
		diffuserSetupViewModel.setShowExitDialog(true)
	}

	ModalBottomSheetLayout(
		sheetContent = {
			Box(modifier = Modifier.padding(horizontal = spacing(1))) {
				val sheetType = bottomSheetType
				if (sheetType != null) {
					renderTipsSheet(sheetType, onClose = { hideSheet() }, onSheetTypeSelected = showSheet, spec = spec)
				}
			}
		},
		sheetState = sheetState,
	) {
		Box {
			val primaryButtonText = when (diffuserListState) {
				is DiffuserListState.Searching -> stringResource(CarOnboardingStrings.car_pro_diffuser_searching)
				is DiffuserListState.Loaded -> stringResource(CarOnboardingStrings.car_pro_diffuser_connecting)
				is DiffuserListState.Connecting -> stringResource(CarOnboardingStrings.car_pro_diffuser_connecting)
				else -> stringResource(com.daldevio.base.R.string.global_continue)
			}
			OnboardingStepScreen(
				onClose = { diffuserSetupViewModel.setShowExitDialog(true) },
				title = stringResource(spec.title),
				description = stringResource(spec.description),
				animation = { spec.animation(isLifecycleCreated)() },
				primaryButtons = ButtonsConfig(
					isLoading = diffuserListState is DiffuserListState.Connecting ||
						diffuserListState is DiffuserListState.Searching ||
						diffuserListState is DiffuserListState.Loaded,
					primaryButton = ButtonData(
						text = primaryButtonText,
						onClick = {
							isButtonEnabled = false
							updateOnCreateState(false)
							startBLEScanning()
						},
						contentDescription = stringResource(AccessibilityStrings.cd_global_btn_continue),
						enabled = isButtonEnabled,
					),
				),
				secondaryButton = ButtonData(
					text = stringResource(spec.secondaryButtonText),
					onClick = { showSheet(SheetType.TIPS) },
					contentDescription = stringResource(CarOnboardingStrings.cd_car_pro_diffuser_pairing_mode_secondary_button),
					enabled = isButtonEnabled,
				),
				image = spec.image,
			)
			// Time-outs are handled by the list state effect, other errors get a dialog
			if (diffuserListState is DiffuserListState.Error &&
				(diffuserListState as DiffuserListState.Error).errorState != BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
			) {
				BleConnectivityErrorDialog(
					(diffuserListState as DiffuserListState.Error).errorState,
					onRetry,
					onDismissError,
					onDismissError,
				)
			}
			ExitOnboardingDialog(onExit = onExitCarProOnboarding)
		}
	}
}

@Composable
private fun renderTipsSheet(
	sheetType: SheetType,
	onClose: () -> Unit,
	onSheetTypeSelected: (SheetType) -> Unit,
	spec: DiffuserPairingSpec.CarPro,
) {
	if (sheetType == SheetType.TIPS) {
		TipsBottomSheet(
			TipsSheetData(
				stringResource(com.daldevio.base.R.string.global_diffuser_setup_tips),
				stringResource(spec.tipsSubtitle),
				stringArrayResource(spec.tips).toList(),
			),
			ButtonsConfig(
				buttonType = ButtonType.OUTLINED_BUTTON,
				primaryButton = ButtonData(
					text = stringResource(com.daldevio.base.R.string.global_close),
					onClick = onClose,
					contentDescription = stringResource(AccessibilityStrings.cd_global_btn_close),
				),
			),
			ButtonData(
				text = stringResource(com.daldevio.base.R.string.global_read_full_support_article),
				onClick = { onSheetTypeSelected(SheetType.SUPPORT_ARTICLE) },
				contentDescription = stringResource(AccessibilityStrings.cd_global_read_full_support_article),
			),
		)
	} else {
		// Any sheet type other than TIPS opens the support article.
		SupportArticleSheet(
			url = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.diffuserNotFound,
			onClose = onClose,
			title = stringResource(HelpStrings.title_faq),
		)
	}
}
