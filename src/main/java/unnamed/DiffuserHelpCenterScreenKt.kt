/*
 * Shows the FAQ help page in an in-app web view and logs a screen analytics event tied to the
 * current lifecycle owner. The URL is read from a remote feature flag, and the close button calls
 * the supplied back callback.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.CarSettings
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.cardiffusercontrol.R
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView

@Composable
fun DiffuserHelpCenterScreen(onBackButtonClicked: () -> Unit) {
    AnalyticsScreenLog(
        screenEvent = CarSettings.HelpCenterScreen(),
        lifecycleOwner = LocalLifecycleOwner.current
    )

    InAppWebView(
        urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.faq,
        onCloseButtonClicked = onBackButtonClicked,
        topBarTitle = stringResource(R.string.title_faq)
    )
}
