/*
 * Renders the scent schedule intro step of home setup and picks its layout from the diffuser model
 * in the current setup state. One screen analytics event is built from that state. The screen view
 * is logged through the current lifecycle owner. That same event also serves as the context for
 * the continue and remind-later tap events sent through the view model. Each button handler
 * records its tap before calling the navigation callback it wraps.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.CreateScentScheduleScreenEvent
import com.daldevio.base.analytics.RemindMeLaterTapped
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupState
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
fun SchedulesIntroScreen(
    onContinueClick: () -> Unit,
    onRemindLater: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: DeviceUprightViewModel = viewModel(),
) {
    // Reads the setup state provided higher in the composition. Both the analytics flow and the
    // layout branch below come from it.
    val setup = LocalHomeSetupState.current
    // This single event is shared by the screen log and both tap events, so all three report the
    // same flow and setup version.
    val logEvent = CreateScentScheduleScreenEvent(
        setup.toAnalyticsFlow(),
        setup.toSetupVersion()
    )
    AnalyticsScreenLog(
        event = logEvent,
        lifeCycleOwner = LocalLifecycleOwner.current,
    )

    // Tracks the tap together with the serialized setup version name, then calls onContinueClick.
    val continueButtonHandler = {
        viewModel.trackEvent(
            ContinueTapped(
                logEvent,
                logEvent.diffuserSetupVersion.serializedName,
            )
        )
        onContinueClick()
    }
    // Follows the same pattern as the continue handler, but sends the remind-later event before
    // calling onRemindLater.
    val remindMeLaterButtonHandler = {
        viewModel.trackEvent(
            RemindMeLaterTapped(
                logEvent,
                logEvent.diffuserSetupVersion.serializedName,
            )
        )
        onRemindLater()
    }
    val onBackClickHandler = { onBackClick() }

    // Select the layout for the diffuser model of the current setup
    when (setup.deviceModel) {
        // Only PURA_PLUS gets a dedicated screen. The other branches share DiffuserIconButton and
        // differ only in the drawable they pass.
        DiffuserModel.PURA_PLUS -> {
            SchedulesIntroPlusScreen(
                onContinueClick = continueButtonHandler,
                onRemindLater = remindMeLaterButtonHandler,
                onBackClick = onBackClickHandler
            )
        }

        DiffuserModel.PURA_3 -> {
            // Pura 3 Layout (Uses DrawableIds)
            DiffuserIconButton(
                minimalHome = DrawableIds.ic_diffuser_front_v3,
                onContinueClick = continueButtonHandler,
                onRemindLater = remindMeLaterButtonHandler,
                onBackClick = onBackClickHandler
            )
        }

        DiffuserModel.PURA_MINI -> {
            // Pura Mini Layout (Uses DrawableIds)
            DiffuserIconButton(
                minimalHome = DrawableIds.ic_diffuser_mini,
                onContinueClick = continueButtonHandler,
                onRemindLater = remindMeLaterButtonHandler,
                onBackClick = onBackClickHandler
            )
        }

        // All other models use the v4 layout, with the drawable from DrawableIds2.
        else -> {
            // Any model not matched above, PURA_4 among them, falls through to this branch.
            DiffuserIconButton(
                minimalHome = DrawableIds2.ic_diffuser_front_v4,
                onContinueClick = continueButtonHandler,
                onRemindLater = remindMeLaterButtonHandler,
                onBackClick = onBackClickHandler
            )
        }

    }
}
