/*
 * Builds the car diffuser naming step: a stateless screen draws the image, title, name field,
 * continue button, back bar, connectivity status and a loader, while a stateful content composable
 * gathers view-model and network state and wires the callbacks. The public entry only forwards its
 * two callbacks to the content composable. The content keeps the typed name in remembered state,
 * enables continue only for a non-blank name while online, and on continue trims the name, stores
 * it in the view model, clears focus and then navigates. A global layout listener re-requests
 * bring-into-view while the view stays attached.
 */
package unnamed

import android.view.ViewTreeObserver
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun DiffuserSetNameCarScreen(
    onBackClick: () -> Unit,
    onContinueButtonClicked: () -> Unit
) {
    DiffuserSetNameCarContent(
        onBackClick = onBackClick,
        onContinueButtonClicked = onContinueButtonClicked
    )
}

@Composable
fun DiffuserSetNameCarUiScreen(
    onBackClick: () -> Unit,
    isContinueEnabled: Boolean,
    onContinueClicked: () -> Unit,
    diffuserName: String,
    onNameChanged: (String) -> Unit,
    state: BLECarDiffuserScreenState,
    status: DiffuserStatusType,
) {
    val theme = LocalAppTheme.current.theme

    // Box stacks its children in declaration order, so the navigation bar, status and loader
    // declared after the column are drawn over the scrolling content.
    Box(
        Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Spacer(modifier = Modifier.weight(1f))

            DiffuserSetNameCarData(
                theme,
                Modifier
                    .padding(horizontal = AppTheme.dimens.imagePadding)
                    .padding(top = AppTheme.dimens.imageTopPadding)
            ).getImageComponent()()

            Spacer(modifier = Modifier.weight(1f))

            TitleWithDescription(
                modifier = Modifier
                    .padding(top = AppTheme.dimens.contentPadding)
                    .padding(horizontal = AppTheme.dimens.contentPadding),
                title = stringResource(R.string.car_pro_diffuser_set_name_title),
                description = stringResource(R.string.car_pro_diffuser_set_name_description)
            )

            DiffuserNameTextField(
                diffuserName,
                onNameChanged,
                theme = theme,
                modifier = Modifier.padding(AppTheme.dimens.contentPadding)
            )

            /** Bottom Buttons */
            val button = ButtonConfig(
                text = stringResource(com.daldevio.base.R.string.global_continue),
                onClick = onContinueClicked,
                contentDescription = stringResource(R.string.cd_global_btn_continue),
                isEnabled = isContinueEnabled
            ).let { config ->
                PrimaryButtonDetails(
                    paddingRes = R.dimen.padding_none,
                    buttonConfig = config
                )
            }
            // The continue button's enabled flag comes from the content composable, so a blank
            // name or offline state keeps it disabled here.
            BottomButtons(Modifier, button)
        }

        TopNavigationBar(
            onBackClicked = onBackClick
        )
        StatusBarState(status)
        /** Loader */
        if (state is BLECarDiffuserScreenState.Progress) {
            // Shown only for the Progress state of the BLE flow; it is the last child of the Box,
            // so it covers everything else.
            ProgressPlaceholder(Modifier.fillMaxWidth())
        }
    }
}

@Composable
fun DiffuserSetNameCarContent(
    onBackClick: () -> Unit,
    onContinueButtonClicked: () -> Unit,
    viewModel: CarDiffuserOnboardingViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED; the current value is handed to the
    // screen as its state.
    val screenState = viewModel.bleConnectivityFlow.collectAsStateWithLifecycle()

    val networkState by networkConnectionState()
    // Keyed on the network state so the derived Boolean is rebuilt when it changes; any state
    // other than Online counts as offline.
    val connectionStatus by remember(networkState) {
        derivedStateOf { networkState == NetworkConnectionState.Online }
    }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // Seeded once from the view model; later changes there do not overwrite what the user has
    // typed.
    var diffuserName by remember { mutableStateOf(viewModel.diffuserStateFlow) }
    var status by remember { mutableStateOf(DiffuserStatusType.INITIAL) }
    val focusRequester = LocalFocusManager.current

    // re-requests bring-into-view whenever the layout changes (e.g. the keyboard opens)
    DisposableEffect(view) {
        // Runs on every layout pass, such as a keyboard opening, and launches a new
        // bring-into-view request each time.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            scope.launch { bringIntoViewRequester.bringIntoView() }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removing the listener on dispose stops it from firing for a view this composition no
        // longer owns.
        onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }

    // Trace: first run online moves INITIAL to HIDE_STATUS, so no banner; going offline sets
    // SHOW_OFFLINE_STATUS; coming back online shows SHOW_ONLINE_STATUS for 3000 ms, then hides it.
    // A change during the delay restarts the effect and cancels the pending hide.
    LaunchedEffect(connectionStatus) {
        if (!connectionStatus) {
            status = DiffuserStatusType.SHOW_OFFLINE_STATUS
        } else {
            if (status == DiffuserStatusType.INITIAL) {
                status = DiffuserStatusType.HIDE_STATUS
            } else {
                status = DiffuserStatusType.SHOW_ONLINE_STATUS
                delay(3000L)
                status = DiffuserStatusType.HIDE_STATUS
            }
        }
    }

    // Shared by the system back gesture and the top bar so both clear focus before leaving.
    val onBackHandler = {
        focusRequester.clearFocus()
        onBackClick()
    }

    BackHandler { onBackHandler() }

    // Recomputed on each recomposition; a name of only spaces counts as blank and keeps continue
    // disabled.
    var isSubmitEnabled = diffuserName.isNotBlank() && connectionStatus

    // diffuser name text field change
    val onNameChanged: (String) -> Unit = {
        diffuserName = it.trimStart()
    }

    // continue button click event
    val onContinueClicked = {
        diffuserName = diffuserName.trim()
        viewModel.setDiffuserName(diffuserName)
        focusRequester.clearFocus()
        onContinueButtonClicked()
    }

    DiffuserSetNameCarUiScreen(
        onBackClick = onBackHandler,
        isContinueEnabled = isSubmitEnabled,
        onContinueClicked = onContinueClicked,
        diffuserName = diffuserName,
        onNameChanged = onNameChanged,
        state = screenState.value,
        status = status
    )

}
