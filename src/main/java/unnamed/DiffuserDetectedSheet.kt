/*
 * Shows what a scan found for one detected diffuser and ties its buttons to analytics and the
 * caller's handlers. It builds one screen event from the model's set-up version and the analytics
 * flow in the composition. It then hands DiffuserDetectedSheetContent a data object whose
 * callbacks log AddDiffuserTapped or INeedHelpTapped against that event before running the
 * caller's actions.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldevio.autodetect.LocalAnalyticsFlow
import com.daldevio.autodetect.utils.getDiffuserSetupHelpCenterUrl
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.ScreenEvents.AutoPair
import com.daldevio.base.utility.DiffuserModel

/**
 * The one diffuser a scan detected, with its set-up button; taps are logged against the
 * diffuser-detected screen.
 */
@Composable
fun DiffuserDetectedSheet(
    onSetupDeviceClick: () -> Unit,
    discoveredDiffuserModel: DiffuserModel,
    onEvent: (AnalyticsEvent) -> Unit,
    onDeviceSetupHelpLinkOpened: () -> Unit,
) {
    val analyticsFlow = LocalAnalyticsFlow.current
    // The event is remembered per model and flow, so recompositions reuse it and both taps log
    // against the same instance.
    val screenEvent = remember(discoveredDiffuserModel, analyticsFlow) {
        AutoPair.DiffuserDetectedScreenEvent(DiffuserAnalyticsMapper.map(discoveredDiffuserModel), analyticsFlow)
    }
    // The display name passed in is the model name itself, so the blank-name fallback yields the
    // same text.
    DiffuserDetectedSheetContent(
        model = discoveredDiffuserModel,
        diffuserDetectedSheetData = getDiffuserDetectedSheetData(
            diffuserModel = discoveredDiffuserModel,
            diffuserName = discoveredDiffuserModel.modelName,
            onAddDiffuserClick = {
                onEvent(AddDiffuserTapped(screenEvent))
                onSetupDeviceClick()
            },
            onNeedHelpTapped = { onEvent(INeedHelpTapped(screenEvent)) },
            helpCenterUrl = getDiffuserSetupHelpCenterUrl(discoveredDiffuserModel),
            onNeedHelpClickAdditionalAction = onDeviceSetupHelpLinkOpened,
        )
    )
}
