/*
 * Renders the body of the schedules overview screen. While the UI state is Loading it shows a
 * progress placeholder; otherwise it shows the overview content, wired to callbacks that log an
 * analytics event before they act. Each callback is built with remember and keyed on the values it
 * captures, so a new lambda is made only when one of those values changes. Add and update clicks
 * log through the view model and then run the caller's callback inside the click throttle.
 * Learn-more logs and then launches a coroutine on the given scope that works on the sheet state.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.base.analytics.AddNewScheduleClicked
import com.daldevio.base.analytics.OverMidnightWarningAction
import com.daldevio.base.analytics.OverMidnightWarningClicked
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.SchedulesViewType
import com.daldevio.base.analytics.UpdateScheduleClicked
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.scheduling.intuitiveschedules.AppFlowMapper
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OverviewContentLambda(
    private val schedulingFlow: SchedulingFlow,
    private val viewModel: SchedulesOverviewViewModel,
    private val deviceId: String,
    private val diffuserBayType: DiffuserBayType,
    private val clickThrottle: ClickThrottle,
    private val addTypeCallback: (DiffuserBayType) -> Unit,
    private val scheduleCallback: (ScheduleItem) -> Unit,
    private val bayTypeSelectedCallback: (DiffuserBayType) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: v2b,
    private val onSecondaryAction: () -> Unit,
    private val onTertiaryAction: () -> Unit,
    private val screenState: State<SchedulesOverviewUiState>,
    private val flowState: State<OverviewState>
) {
    @Composable
    fun composeOverviewContent() {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // Loading shows only the placeholder and returns from the Box content, so nothing
            // below runs until the state changes.
            if (screenState.value is SchedulesOverviewUiState.Loading) {
                ProgressPlaceholder(Modifier.fillMaxWidth())
                return@Box
            }

            // Past the Loading check the screen state is cast to Content, while flowState supplies
            // separate screen data; both are read again on each recomposition.
            val state = screenState.value as SchedulesOverviewUiState.Content
            val screenUiData = flowState.value

            // Keyed on every value the add handler captures; the lambda takes an optional bay
            // type, and null makes addNewSchedule ask the view model to resolve one from
            // diffuserBayType.
            val onAddNewSchedule = remember(
                viewModel,
                deviceId,
                schedulingFlow,
                diffuserBayType,
                clickThrottle,
                addTypeCallback
            ) {
                { bayType: DiffuserBayType? ->
                    addNewSchedule(
                        viewModel,
                        deviceId,
                        schedulingFlow,
                        diffuserBayType,
                        clickThrottle,
                        addTypeCallback,
                        bayType
                    )
                }
            }
            // The update handler never uses diffuserBayType, so it is left out of these keys.
            val onClickUpdateSchedule = remember(
                viewModel,
                deviceId,
                schedulingFlow,
                clickThrottle,
                scheduleCallback
            ) {
                { scheduleItem: ScheduleItem, viewType: SchedulesViewType ->
                    updateSchedule(
                        viewModel,
                        deviceId,
                        schedulingFlow,
                        clickThrottle,
                        scheduleCallback,
                        scheduleItem,
                        viewType
                    )
                }
            }
            // The selection callback is the only captured value, so it is the only key.
            val onTypeSelected = remember(bayTypeSelectedCallback) {
                { typeClicked: DiffuserBayType ->
                    onDiffuserBayTypeSelected(bayTypeSelectedCallback, typeClicked)
                }
            }
            // A function object rather than a lambda, keyed on the view model alone because that
            // is its only state.
            val onScheduleStateChanged = remember(viewModel) {
                ScheduleStateChangedRef(viewModel)
            }
            // Keyed on the view model, scope and sheet state, because launchLearnMore needs all
            // three to log and then launch.
            val onSupportLearnMore = remember(viewModel, scope, sheetState) {
                { launchLearnMore(viewModel, scope, sheetState) }
            }
            val onDismissOverMidnightWarning = remember(viewModel) {
                { dismissOverMidnightWarning(viewModel) }
            }
            // Screen events go to logScreenEvent, unlike the analytics events below, which go to
            // logEvent.
            val onLogScreenEvent = remember(viewModel) {
                ScreenEventLogRef(viewModel)
            }
            val onAnalyticsEvent = remember(viewModel) {
                AnalyticsEventLogRef(viewModel)
            }

            // onSecondaryAction and onTertiaryAction are passed through as given, without
            // remember, as the family-packs learn-more and dismiss handlers.
            SchedulesOverviewContent(
                overviewState = state,
                screenUiData = screenUiData,
                schedulingFlow = schedulingFlow,
                onAddNewSchedule = onAddNewSchedule,
                onClickUpdateSchedule = onClickUpdateSchedule,
                onTypeSelected = onTypeSelected,
                onScheduleStateChanged = onScheduleStateChanged,
                onSupportLearnMore = onSupportLearnMore,
                onDismissOverMidnightWarning = onDismissOverMidnightWarning,
                onLearnMoreFamilyPacks = onSecondaryAction,
                onLogScreenEvent = onLogScreenEvent,
                onAnalyticsEvent = onAnalyticsEvent,
                onDismiss = onTertiaryAction
            )
        }
    }

    companion object {
        /**
         * Logs the LEARN_MORE warning click, then launches; launch returns at once, so the sheet
         * work runs later as a child of the scope and is cancelled if the scope is.
         */
        private fun launchLearnMore(
            viewModel: SchedulesOverviewViewModel,
            scope: CoroutineScope,
            sheetState: v2b
        ) {
            viewModel.logEvent(
                OverMidnightWarningClicked(OverMidnightWarningAction.LEARN_MORE)
            )
            scope.launch {
                OverMidnightLearnMoreCoroutine(sheetState).invokeSuspend()
            }
        }

        /**
         * Logging comes first, so the DISMISS event is recorded before the view model clears its
         * in-progress state.
         */
        private fun dismissOverMidnightWarning(viewModel: SchedulesOverviewViewModel) {
            viewModel.logEvent(
                OverMidnightWarningClicked(OverMidnightWarningAction.DISMISS)
            )
            viewModel.clearInProgress()
        }

        private fun addNewSchedule(
            viewModel: SchedulesOverviewViewModel,
            deviceId: String,
            schedulingFlow: SchedulingFlow,
            diffuserBayType: DiffuserBayType,
            clickThrottle: ClickThrottle,
            addTypeCallback: (DiffuserBayType) -> Unit,
            bayType: DiffuserBayType?
        ) {
            // The event is logged outside the throttle, so every click is logged, whatever perform
            // then decides to run.
            viewModel.logEvent(
                AddNewScheduleClicked(
                    deviceId = deviceId,
                    flow = AppFlowMapper.toAnalyticsFlow(schedulingFlow),
                    variant = SchedulesVariant.INTUITIVE_V1
                )
            )

            // Without an explicit bay the view model picks one for the current bay type.
            val targetType = bayType ?: viewModel.resolveBay(diffuserBayType)
            // Only the caller's callback runs through the throttle; targetType is resolved before
            // perform, so resolveBay is called on every click that has no explicit bay.
            clickThrottle.perform { runTypeCallback(addTypeCallback, targetType) }
        }

        private fun runTypeCallback(
            addTypeCallback: (DiffuserBayType) -> Unit,
            bayType: DiffuserBayType
        ) {
            addTypeCallback(bayType)
        }

        private fun updateSchedule(
            viewModel: SchedulesOverviewViewModel,
            deviceId: String,
            schedulingFlow: SchedulingFlow,
            clickThrottle: ClickThrottle,
            scheduleCallback: (ScheduleItem) -> Unit,
            scheduleItem: ScheduleItem,
            viewType: SchedulesViewType
        ) {
            // Logs with the view type the content passed in, using the same device id and flow
            // mapping as the add event.
            viewModel.logEvent(
                UpdateScheduleClicked(
                    deviceId = deviceId,
                    viewType = viewType,
                    flow = AppFlowMapper.toAnalyticsFlow(schedulingFlow),
                    variant = SchedulesVariant.INTUITIVE_V1
                )
            )

            // As with adds, the throttle wraps only the schedule callback and not the log.
            clickThrottle.perform { runScheduleCallback(scheduleCallback, scheduleItem) }
        }

        private fun runScheduleCallback(
            scheduleCallback: (ScheduleItem) -> Unit,
            scheduleItem: ScheduleItem
        ) {
            scheduleCallback(scheduleItem)
        }

        /**
         * Forwards the selected type with no logging or throttling, unlike the add and update
         * handlers.
         */
        private fun onDiffuserBayTypeSelected(
            bayTypeSelectedCallback: (DiffuserBayType) -> Unit,
            bayType: DiffuserBayType
        ) {
            bayTypeSelectedCallback(bayType)
        }
    }
}
