package unnamed

import androidx.compose.runtime.Composable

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
        // This calls the five-argument overload, not itself, so there is no recursion. The device
        // model only picks which layout is shown.
        DiffuserModel.PURA_PLUS -> ConnectionIssueContent(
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
        // PURA_3 uses the wall layout with its own illustration. Every other model uses the wall
        // layout's default image.
        DiffuserModel.PURA_3 -> ConnectionIssueWallContent(
            issueHeaderText,
            issueBodyText,
            onLearnMoreClicked,
            onTryAgainClicked,
            onBackButtonClicked,
            DrawableIds.ic_wall_diffuser_v3_with_phone_bluetooth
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
