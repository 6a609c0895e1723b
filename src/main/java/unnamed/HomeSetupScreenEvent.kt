package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion

/**
 * Builds a home set-up screen event with [create] from the current set-up flow's version and app flow.
 */
@Composable
fun <T> getHomeSetupScreenEvent(create: (DiffuserSetupVersion, AnalyticsAppFlow) -> T): T {
    val flow = LocalHomeSetupFlow.current
    return create(flow.toDiffuserSetupVersion(), flow.toAnalyticsAppFlow())
}
