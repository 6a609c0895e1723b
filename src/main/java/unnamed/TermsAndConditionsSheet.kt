package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.base.R

/** The terms of service page in a sheet; closing it cancels. */
@Composable
fun TermsAndConditionsSheet(onCancel: () -> Unit) {
    InAppWebView(
        urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.general.termsOfService,
        onCloseButtonClicked = onCancel,
        topBarTitle = stringResource(R.string.terms_of_service_title)
    )
}
