/*
 * Renders the connection-issue screen for a diffuser by passing the same header text, body text
 * and three click callbacks on to a layout chosen by model. Nothing is computed here, and the
 * callbacks are forwarded without being called, so the caller's handlers run only when the chosen
 * layout invokes them.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.R

@Composable
internal fun ConnectionIssueContent(
    deviceType: DiffuserModel,
    issueHeaderText: String,
    issueBodyText: String,
    onLearnMoreClicked: () -> Unit,
    onTryAgainClicked: () -> Unit,
    onBackButtonClicked: () -> Unit
) {
    when (deviceType) {
        // The device model only picks which layout is shown.
        DiffuserModel.PURA_PLUS -> ConnectionIssuePlusContent(
            issueHeaderText,
            issueBodyText,
            onLearnMoreClicked,
            onTryAgainClicked,
            onBackButtonClicked
        )
        DiffuserModel.PURA_MINI -> ConnectionIssueMiniContent(
            issueHeaderText,
            issueBodyText,
            onLearnMoreClicked,
            onTryAgainClicked,
            onBackButtonClicked
        )
        // PURA_3 shares the wall layout with every unlisted model but passes its own drawable,
        // while the else branch leaves that argument to the layout's default.
        DiffuserModel.PURA_3 -> ConnectionIssueWallContent(
            issueHeaderText,
            issueBodyText,
            onLearnMoreClicked,
            onTryAgainClicked,
            onBackButtonClicked,
            R.drawable.ic_wall_diffuser_v3_with_phone_bluetooth
        )
        else -> ConnectionIssueWallContent(
            issueHeaderText,
            issueBodyText,
            onLearnMoreClicked,
            onTryAgainClicked,
            onBackButtonClicked
        )
    }
}
