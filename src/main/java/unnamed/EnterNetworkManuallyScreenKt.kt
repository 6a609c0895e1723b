/*
 * Renders the manual Wi-Fi entry screen: a network name field, a password field, a
 * remember-network checkbox, a Continue button, and a note whose link opens a help page in a
 * bottom sheet. The screen owns the field values as Compose state. Continue passes those state
 * objects to connectWifiCoroutine, which reads them, logs analytics and calls onContinueClick. The
 * help sheet depends on two states that change together: tipsStepInfo picks the content and
 * modalSheetState shows or hides it.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.EnterWiFiCredentialsManualScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun EnterNetworkManuallyScreen(
	deviceId: String,
	onContinueClick: (accessPoint: WifiAccessPoint, isRememberNetworkChecked: Boolean) -> Unit,
	onBackClick: () -> Unit,
	analyticsViewModel: AnalyticsViewModel = koinViewModel()
) {
	val context = LocalContext.current

	val setup = LocalSetupFlow.current
	// The current setup flow builds one screen event. The screen log, the checkbox event and both
	// Continue events share it, so all of them report the same flow and version.
	val analyticsScreen = EnterWiFiCredentialsManualScreenEvent(
		setup.toAnalyticsFlow(),
		setup.toSetupVersion()
	)

	val lifecycleOwner = LocalLifecycleOwner.current
	AnalyticsScreenLog(
		event = analyticsScreen,
		lifecycleOwner = lifecycleOwner
	)

	val smallPadding = dimensionResource(id = R.dimen.padding_small)
	val normalPadding = dimensionResource(id = R.dimen.padding_normal)
	val largePadding = dimensionResource(id = R.dimen.padding_large)

	// The name and the checkbox use rememberSaveable, so they survive configuration changes. The
	// State objects are kept next to the delegated vars because connectWifiCoroutine takes the
	// MutableState itself. It reads the value when it runs, not when Continue was tapped.
	val networkNameState = rememberSaveable { mutableStateOf("") }
	var networkName by networkNameState
	val password = rememberInputFieldState("", true)
	val isRememberNetworkCheckedState = rememberSaveable { mutableStateOf(true) }
	var isRememberNetworkChecked by isRememberNetworkCheckedState
	// This uses plain remember, so after recreation tipsStepInfo resets to null and the sheet has
	// no content.
	val tipsStepInfo = remember { mutableStateOf<OnboardingTip?>(null) }

	val scope = rememberCoroutineScope()
	// Continue taps pass through this debouncer, configured with 2500 ms, before any coroutine is
	// launched.
	val clickDebouncer = rememberClickDebouncer(debounceMillis = 2500L)
	val focusManager = LocalFocusManager.current

	val modalSheetState =
		rememberSheetState(SheetVisibility.Hidden, true)

	val appColors = AppTheme.colors

	ModalBottomSheetLayout(
		sheetContent = {
			when (tipsStepInfo.value) {
				// The sheet has content only while tipsStepInfo is WIFI_SETUP_TIPS; any other
				// value, null included, leaves it empty. Closing the web view clears the tip and
				// then hides the sheet.
				OnboardingTip.WIFI_SETUP_TIPS ->
					InAppWebView(
						url = FeatureFlags.Remote.categorizedHelpArticleUrls.connection.networkRequirements,
						onClose = {
							tipsStepInfo.value = null
							modalSheetState.hide()
						},
						userAgent = "HomeAndroidApp/v2/3.11.9 (0)"
					)

				else -> Unit
			}
		},
		sheetState = modalSheetState,
		sheetBackgroundColor = appColors.primary,
	) {
		Column(
			modifier = Modifier
				.fillMaxSize()
				.padding(bottom = largePadding)
				.verticalScroll(rememberScrollState())
		) {
			TopNavigationBar(onBackClick = onBackClick)

			Spacer(Modifier.height(smallPadding))

			SelectNetworkScreenHeader(
				title = stringResource(R.string.enter_network_manually_header),
				subtitle = stringResource(R.string.enter_network_manually_body),
				modifier = Modifier
					.fillMaxWidth()
			)

			Spacer(Modifier.height(largePadding))

			NetworkNameTextField(
				value = networkName,
				onValueChange = { networkName = it },
				true,
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = largePadding)
			)

			Spacer(Modifier.height(largePadding))

			val passwordFieldDescription = stringResource(R.string.cd_wifi_network_password_field)
			TextField(
				state = password,
				label = stringResource(id = R.string.password_label),
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = largePadding)
					.semantics { contentDescription = passwordFieldDescription }
			)

			Spacer(Modifier.height(smallPadding))

			// Each toggle first logs a DefaultButtonTappedEvent labelled with the checkbox string,
			// then stores the new value that Continue forwards.
			Checkbox(
				checked = isRememberNetworkChecked,
				onCheckedChange = {
					analyticsViewModel.logAnalyticsEvent(
						DefaultButtonTappedEvent(
							analyticsScreen,
							context.getString(R.string.wifi_credentials_remember_network_checkbox)
						)
					)
					isRememberNetworkChecked = it
				},
				modifier = Modifier
					.fillMaxWidth()
					.padding(start = normalPadding, end = largePadding)
			)

			Spacer(Modifier.height(normalPadding))

			val continueDescription = stringResource(R.string.cd_continue_btn)
			// Continue is enabled once the name is non-empty, and a name of only spaces passes
			// this check. The password may stay empty, which yields an unsecured access point.
			FilledButton(
				onClick = {
					clickDebouncer.clickButton {
						// The coroutine runs in the composition's scope. If the screen leaves
						// composition during the 150 ms delay inside connectWifiCoroutine, it is
						// cancelled and onContinueClick is not called.
						scope.launch {
							connectWifiCoroutine(
								focusManager = focusManager,
								password = password,
								analyticsViewModel = analyticsViewModel,
								onContinueClick = onContinueClick,
								networkName = networkNameState,
								analyticsScreen = analyticsScreen,
								setup = setup,
								deviceId = deviceId,
								isRememberNetworkChecked = isRememberNetworkCheckedState
							)
						}
					}
				},
				modifier = Modifier.semantics { contentDescription = continueDescription },
				enabled = networkName.isNotEmpty()
			) {
				Text(stringResource(R.string.cd_continue_btn))
			}

			Spacer(Modifier.height(largePadding))

			// Tapping the clickable part sets the tip before showing the sheet, so the sheet opens
			// with the web view already chosen as content.
			TextWithClickableSubstring(
				text = stringResource(R.string.enter_network_manually_note),
				clickableText = stringResource(R.string.enter_network_manually_clickable_note),
				modifier = Modifier.padding(horizontal = largePadding),
				style = AppTheme.typography.body2.copy(textAlign = TextAlign.Center),
				onClick = {
					tipsStepInfo.value = OnboardingTip.WIFI_SETUP_TIPS
					modalSheetState.show()
				}
			)
		}
	}
}
