/*
 * Drives the car diffuser pairing-mode step of onboarding: the user presses Continue to scan, the
 * first diffuser found is connected, and linking ends once the diffuser answers a details request.
 * The view model's state flows are collected here, and keyed effects react to each change in turn.
 * The path runs from list state to connection, then from connection state to the details command,
 * then from the details notification to onDiffuserLinked. A modal bottom sheet shows setup tips or
 * a support article, and a dialog shows errors other than time-outs.
 */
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
import com.daldevio.base.R
import com.daldevio.carbase.utility.getCarDiffuserDefaultName
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.diffuserselect.common.DiffuserListState
import com.daldevio.cardiffuseronboarding.utility.TroubleShootingBottomSheetType as SheetType
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScreensCommonTemplate
import com.daldevio.designsystem.components.TipsDetails
import com.daldevio.designsystem.components.TipsScreenTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import kotlinx.coroutines.launch

/**
 * Public entry point that passes its callbacks and view model unchanged to the private content
 * composable.
 */
@Composable
fun renderPairingModeCarScreen(
	onExitCarProOnboarding: () -> Unit,
	onDiffuserLinked: () -> Unit,
	onNoDiffuserFound: () -> Unit,
	diffuserSetupViewModel: DiffuserOnboardingCarViewModel,
) {
	renderPairingModeCarContent(onExitCarProOnboarding, onDiffuserLinked, onNoDiffuserFound, diffuserSetupViewModel)
}

@Composable
private fun renderPairingModeCarContent(
	onExitCarProOnboarding: () -> Unit,
	onDiffuserLinked: () -> Unit,
	onNoDiffuserFound: () -> Unit,
	diffuserSetupViewModel: DiffuserOnboardingCarViewModel,
) {
	// Each collected value is read both in the UI and as the key of a LaunchedEffect below, so a
	// new emission re-runs the matching effect.
	val diffuserListState by diffuserSetupViewModel.diffuserListState.collectAsStateWithLifecycle()
	val connectivityState by diffuserSetupViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
	val genericScreenState by diffuserSetupViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
	val diffuserDetailsData by diffuserSetupViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
	val onCreateState by diffuserSetupViewModel.isOnCreate.collectAsStateWithLifecycle()
	val notification by diffuserSetupViewModel.diffuserDetails.collectAsStateWithLifecycle()

	// Wrapping the view model calls in rememberUpdatedState lets the long-lived lifecycle observer
	// and the effects call the latest references without restarting.
	val clean by rememberUpdatedState(diffuserSetupViewModel::clean)
	val setDiffuserMACAddress by rememberUpdatedState { address: String -> diffuserSetupViewModel.diffuserMACAddress = address }
	val connectToDiffuser by rememberUpdatedState(diffuserSetupViewModel::connectToDiffuser)
	val setDiffuserName by rememberUpdatedState { name: String -> diffuserSetupViewModel.diffuserName = name }
	val startBLEScanning by rememberUpdatedState(diffuserSetupViewModel::startBLEScanning)
	val resetDiffuserListState by rememberUpdatedState(diffuserSetupViewModel::resetDiffuserListState)
	val updateDiffuserListState by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserListState)
	val updateGenericScreenState by rememberUpdatedState(diffuserSetupViewModel::updateGenericScreenState)
	val updateDiffuserDetailsData by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserDetailsData)
	val updateOnCreateState by rememberUpdatedState(diffuserSetupViewModel::updateOnCreateState)
	val executeGetDiffuserDetailsCommand by rememberUpdatedState(diffuserSetupViewModel::executeGetDiffuserDetailsCommand)

	// Shared by both buttons; it is set false when Continue is pressed, and in the code shown it
	// is set true again only by onRetry.
	var isButtonEnabled by remember { mutableStateOf(true) }
	val context = LocalContext.current
	val lifecycleOwner = LocalLifecycleOwner.current
	// With skipHalfExpanded the sheet moves only between hidden and fully expanded.
	val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
	val coroutineScope = rememberCoroutineScope()
	// Null means the sheet has no content; rememberSaveable keeps the chosen sheet across
	// recreation.
	var bottomSheetType by rememberSaveable { mutableStateOf<SheetType?>(null) }
	val diffuserName = getCarDiffuserDefaultName(diffuserSetupViewModel.diffuserModel)

	// The type is cleared only after hide() finishes, so the content stays in place while the
	// sheet animates away.
	val hideSheet = {
		coroutineScope.launch {
			sheetState.hide()
			bottomSheetType = null
		}
	}
	// The type is set before show() so the sheet has content when it starts to expand.
	val showSheet: (SheetType) -> Unit = { sheetType ->
		coroutineScope.launch {
			bottomSheetType = sheetType
			sheetState.show()
		}
	}
	// Passed as both dismiss callbacks of the error dialog, so closing it in either way starts a
	// new scan.
	val onDismissError = { startBLEScanning() }
	// The Initial state clears the dialog; the Bluetooth check that follows reads the collected
	// state value rather than the value just sent to the view model.
	val onRetry = {
		updateDiffuserListState(DiffuserListState.Initial)
		// With Bluetooth switched off the onboarding is left instead of retrying
		if ((diffuserListState as? DiffuserListState.Error)?.bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
			onExitCarProOnboarding()
		} else if (!isButtonEnabled) {
			isButtonEnabled = true
		}
	}
	// Mapped flow value, used only when logging the connected device.
	val flow = CarSetupFlowMapper.map(CarSetupFlowLocal.current)
	// Supplies the title, description, image, button label and tip resources for the current
	// diffuser type.
	val spec = DiffuserSelectCarData.DiffuserPairingModeCarData(CarSetupFlowLocal.current.diffuserType)
	// Passed to the image component; it becomes true on ON_CREATE, which a newly added lifecycle
	// observer also receives when the lifecycle is already past that state.
	var isLifecycleCreated by remember { mutableStateOf(false) }

	// Marks the screen as created and restarts scanning on resume once Bluetooth is usable again
	DisposableEffect(lifecycleOwner) {
		// Resume restarts scanning only when the list shows BLUETOOTH_DISABLED_ERROR and the
		// permission check now reports NONE.
		val observer = LifecycleEventObserver { _, event ->
			val errorState = if (diffuserListState is DiffuserListState.Error) {
				(diffuserListState as DiffuserListState.Error).bleConnectivityErrorState
			} else {
				null
			}
			if (event == Lifecycle.Event.ON_CREATE) {
				isLifecycleCreated = true
			} else if (event == Lifecycle.Event.ON_RESUME &&
				errorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
				context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
			) {
				startBLEScanning()
			}
		}
		lifecycleOwner.lifecycle.addObserver(observer)
		// Leaving the screen stops BLE work, clears the list and detaches the observer.
		onDispose {
			clean()
			resetDiffuserListState()
			lifecycleOwner.lifecycle.removeObserver(observer)
		}
	}

	// An empty result or a first connection time-out counts as "no diffuser found";
	// a loaded list connects to its first device
	LaunchedEffect(diffuserListState) {
		// The time-out counts only while onCreateState is false, which the Continue action sets.
		// Example: Continue is pressed, then a scan times out, so the view model is cleaned, the
		// list is reset, the flag is set back to true and navigation goes to "no diffuser found".
		if (diffuserListState is DiffuserListState.Empty ||
			(!onCreateState && diffuserListState is DiffuserListState.Error &&
				(diffuserListState as DiffuserListState.Error).bleConnectivityErrorState == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
		) {
			clean()
			resetDiffuserListState()
			updateOnCreateState(true)
			onNoDiffuserFound()
		} else if (diffuserListState is DiffuserListState.Loaded) {
			// Only the first device in the loaded list is used; the others are passed on for
			// logging only.
			val device = (diffuserListState as DiffuserListState.Loaded).diffusersList[0]
			clean()
			setDiffuserMACAddress(device.bluetoothDevice.address)
			connectToDiffuser(device.bluetoothDevice.address)
			// The stored name is the default name for the view model's diffuser model, not a name
			// read from the device.
			setDiffuserName(diffuserName)
			diffuserSetupViewModel.logCarDevicesFound((diffuserListState as DiffuserListState.Loaded).diffusersList)
			// A missing device version is stored as "1"; otherwise the version is stored as its
			// string form, so 2 becomes "2".
			updateDiffuserDetailsData(
				diffuserDetailsData.copy(
					diffuserVersion = if (device.bluetoothDeviceVersion == null) "1" else device.bluetoothDeviceVersion.toString()
				)
			)
		}
	}

	// Final step of linking: BLE state is cleaned, the screen state is reset, the connection is
	// logged with the response (or null) and the details are cleared before navigating.
	val onDetailsResponse: (DiffuserDetailsCommandInfo.DiffuserDetailsResponse?) -> Unit = { response ->
		clean()
		updateGenericScreenState(BLECarDiffuserScreenState.Initial)
		diffuserSetupViewModel.logCarDeviceConnected(flow, response)
		diffuserSetupViewModel.resetDiffuserDetails()
		onDiffuserLinked()
	}

	// A Connected.Default state sends the details command, whose answer arrives through the
	// notification flow. Connection errors are copied into the list state, where they open the
	// dialog or take the time-out path.
	LaunchedEffect(connectivityState) {
		when (connectivityState) {
			is BLEDeviceConnectivityState.Connected.Default -> {
				val connected = connectivityState as? BLEDeviceConnectivityState.Connected
				if (connected != null) {
					executeGetDiffuserDetailsCommand(true, connected)
				} else {
					onDetailsResponse(null)
				}
			}
			is BLEDeviceConnectivityState.Error -> {
				updateDiffuserListState(
					DiffuserListState.Error((connectivityState as BLEDeviceConnectivityState.Error).errorState)
				)
			}
			is BLEDeviceConnectivityState.Unknown -> Unit
			else -> Unit
		}
	}

	LaunchedEffect(notification) {
		// Only a Success notification carrying a DiffuserDetailsResponse completes linking; every
		// other notification is ignored.
		val response = (notification as? Notification.Success<*>)?.response as? DiffuserDetailsCommandInfo.DiffuserDetailsResponse
		if (response != null) {
			onDetailsResponse(response)
		}
	}

	// A time-out reported in the screen state is copied into the list state, so it goes through
	// the same "no diffuser found" handling as a list time-out.
	LaunchedEffect(genericScreenState) {
		if (genericScreenState is BLECarDiffuserScreenState.BLEError &&
			(genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState ==
			BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
		) {
			updateDiffuserListState(
				DiffuserListState.Error((genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState)
			)
			clean()
		}
	}

	// Back asks for confirmation through the exit sheet instead of leaving directly.
	BackHandler {
		// Back calls the same exit callback as the close button.
		onExitCarProOnboarding()
	}

	ModalBottomSheetLayout(
		sheetContent = {
			Box(modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
				// Copied to a local value so the null check smart-casts, which the delegated
				// property does not allow.
				val sheetType = bottomSheetType
				if (sheetType != null) {
					renderTipsSheet(sheetType, onClose = { hideSheet() }, onSheetTypeSelected = showSheet, spec = spec)
				}
			}
		},
		sheetState = sheetState,
	) {
		Box {
			// Scanning shows the searching label, Loaded and Connecting show the connecting label,
			// and every other state shows Continue.
			val primaryButtonText = when (diffuserListState) {
				is DiffuserListState.Scanning -> stringResource(R.string.car_pro_diffuser_searching)
				is DiffuserListState.Loaded -> stringResource(R.string.car_pro_diffuser_connecting)
				is DiffuserListState.Connecting -> stringResource(R.string.car_pro_diffuser_connecting)
				else -> stringResource(com.daldevio.base.R.string.global_continue)
			}
			// The progress indicator appears in the same three states that change the button
			// label. Pressing Continue disables both buttons, clears the on-create flag so a later
			// time-out will navigate, and starts scanning.
			ScreensCommonTemplate(
				onCloseButtonClicked = { onExitCarProOnboarding() },
				titleText = stringResource(spec.titleRes),
				infoText = stringResource(spec.descriptionRes),
				imageComponent = { spec.getImageComponent(isLifecycleCreated)() },
				primaryButtonInfo = PrimaryButtonDetails(
					showProgressIndicator = diffuserListState is DiffuserListState.Connecting ||
						diffuserListState is DiffuserListState.Scanning ||
						diffuserListState is DiffuserListState.Loaded,
					buttonDetails = ButtonDetails(
						text = primaryButtonText,
						action = {
							isButtonEnabled = false
							updateOnCreateState(false)
							startBLEScanning()
						},
						contentDescription = stringResource(R.string.cd_global_btn_continue),
						isEnabled = isButtonEnabled,
					),
				),
				secondaryButtonInfo = ButtonDetails(
					text = stringResource(spec.buttonLabelRes),
					action = { showSheet(SheetType.TIPS) },
					contentDescription = stringResource(R.string.cd_car_pro_diffuser_pairing_mode_secondary_button),
					isEnabled = isButtonEnabled,
				),
			)
			// Time-outs are handled by the list state effect, other errors get a dialog
			if (diffuserListState is DiffuserListState.Error &&
				(diffuserListState as DiffuserListState.Error).bleConnectivityErrorState != BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
			) {
				// The error state chooses the dialog content; retry resets the list, and either
				// dismiss starts a new scan.
				CarDiffuserConnectivityErrorDialog(
					(diffuserListState as DiffuserListState.Error).bleConnectivityErrorState,
					onRetry,
					onDismissError,
					onDismissError,
				)
			}
		}
	}
}

/**
 * Draws the sheet body for the selected type.
 */
@Composable
private fun renderTipsSheet(
	sheetType: SheetType,
	onClose: () -> Unit,
	onSheetTypeSelected: (SheetType) -> Unit,
	spec: DiffuserSelectCarData.DiffuserPairingModeCarData,
) {
	// The tips view's secondary button switches the same sheet to SUPPORT_ARTICLE instead of
	// closing it.
	if (sheetType == SheetType.TIPS) {
		TipsScreenTemplate(
			TipsDetails(
				stringResource(com.daldevio.base.R.string.global_diffuser_setup_tips),
				stringResource(spec.setupTipsDescriptionRes),
				stringArrayResource(spec.setupTipsRes).toList(),
			),
			PrimaryButtonDetails(
				buttonType = ButtonType.OUTLINED_BUTTON,
				buttonDetails = ButtonDetails(
					text = stringResource(com.daldevio.base.R.string.global_close),
					action = onClose,
					contentDescription = stringResource(R.string.cd_global_btn_close),
				),
			),
			ButtonDetails(
				text = stringResource(com.daldevio.base.R.string.global_read_full_support_article),
				action = { onSheetTypeSelected(SheetType.SUPPORT_ARTICLE) },
				contentDescription = stringResource(R.string.cd_global_read_full_support_article),
			),
		)
	} else {
		// Any type other than TIPS loads the help article URL from the remote feature flags, and
		// closing it hides the sheet.
		InAppWebView(
			urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.diffuserNotFound,
			onCloseButtonClicked = onClose,
			topBarTitle = stringResource(R.string.title_faq),
		)
	}
}
