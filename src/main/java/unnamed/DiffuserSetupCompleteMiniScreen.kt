/*
 * Shows the setup-complete screen for the mini diffuser and consumes the system back press, so the
 * done action moves the user on.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.daldevio.base.featureflags.FeatureFlags

@Composable
fun DiffuserSetupCompleteMiniScreen(
    onDoneClick: () -> Unit
) {
    BackHandler {
        //disable back button in this screen
    }

    // The lower image scale depends on a remote flag: 1.1 when wallV4 is on, otherwise 1.6.
    DiffuserSetupCompleteContent(
        diffuserIconResId = R.drawable.ic_diffuser_mini,
        lowerImageScale = if (FeatureFlags.Remote.scheduleCreationInOnboardingConfig.wallV4) 1.1f else 1.6f,
        upperImageScale = .9f,
        onClick = { onDoneClick() }
    )
}
