package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import com.daldevio.base.analytics.AccountScreenEvent

/**
 * A composable function that represents the account settings screen content.
 * It displays the account icon, a description with a link, and an option to delete the account.
 * It uses a [CustomAlertDialog] for confirmation when deleting the account.
 *
 * @param modifier The [Modifier] to be applied to the root column of the screen.
 * @param onUrlClick A lambda function to be executed when the URL in the description is clicked.
 * @param onDeleteAccountClick A lambda function to be executed when the "Delete Account" option is confirmed in the dialog.
 */
@Composable
fun AccountContent(
    modifier: Modifier = Modifier,
    onUrlClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
) {
    // State to control the visibility of the delete confirmation dialog.
    val isDeleteAccountDialogVisible = rememberSaveable {
        // rememberSaveable keeps an open dialog open after a configuration change, such as
        // rotation, instead of resetting it to hidden.
        mutableStateOf(false)
    }

    // Main column for the screen content.
    Column(
        modifier = modifier
            .background(AppTheme.colors.surface)
            .padding(dimensionResource(R.dimen.padding_large))
            .fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Account icon.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_account),
            contentDescription = "",
            modifier = Modifier.size(dimensionResource(R.dimen.fragment_account_ic_size)),
            colorFilter = ColorFilter.tint(AppTheme.colors.primary),
        )
        // Description with a redirect link.
        AccountDescriptionWithRedirect(
            modifier = Modifier
                .width(dimensionResource(R.dimen.account_description_width))
                .padding(top = dimensionResource(R.dimen.padding_xlarge)),
            onUrlClick = onUrlClick,
        )
        // Divider.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = dimensionResource(R.dimen.padding_xlarge),
                    bottom = dimensionResource(R.dimen.padding_large),
                ),
            thickness = dimensionResource(R.dimen.divider_thickness),
            color = AppTheme.colors.divider,
        )
        // "Delete Account" option.
        AccountDeleteAccountOption(
            onDeleteAccountClick = {
                isDeleteAccountDialogVisible.value = true
            },
        )

        // Confirmation dialog for account deletion.
        if (isDeleteAccountDialogVisible.value) {
            val dialogTitle = stringResource(R.string.delete_account)
            val dialogMessage = stringResource(R.string.dialog_delete_account_message)

            // Confirming calls onDeleteAccountClick first and then hides the dialog. Dismissing or
            // cancelling only hides it and never calls the callback.
            CustomAlertDialog(
                title = dialogTitle,
                message = dialogMessage,
                onDismiss = { isDeleteAccountDialogVisible.value = false },
                confirmButton = {
                    AlertDialogButton(
                        onClick = {
                            onDeleteAccountClick()
                            isDeleteAccountDialogVisible.value = false
                        },
                        content = { Text(stringResource(R.string.delete_account)) },
                    )
                },
                dismissButton = {
                    AlertDialogButton(
                        onClick = { isDeleteAccountDialogVisible.value = false },
                        content = { Text(stringResource(R.string.cancel)) },
                    )
                },
            )
        }
    }
}

/**
 * A composable function that displays the "Delete Account" option.
 * It includes an icon and text styled to indicate a destructive action.
 *
 * @param modifier The [Modifier] to be applied to the row.
 * @param onDeleteAccountClick The callback to be invoked when this option is clicked.
 */
@Composable
fun AccountDeleteAccountOption(
    modifier: Modifier = Modifier,
    onDeleteAccountClick: () -> Unit,
) {
    // clickable comes before padding, so the vertical padding lies inside the tap area. Together
    // with fillMaxWidth, this makes the whole row width respond to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onDeleteAccountClick)
            .padding(vertical = dimensionResource(R.dimen.padding_normal)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon for the delete option.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_sign_out),
            contentDescription = "",
            colorFilter = ColorFilter.tint(AppTheme.colors.error),
        )
        // Text label for the delete option.
        Text(
            text = stringResource(R.string.delete_account),
            modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_small)),
            style = AppTheme.typography.label.copy(
                color = AppTheme.colors.error,
            ),
        )
    }
}

/**
 * A composable function that displays a description text where the part starting at the URL is a clickable link.
 *
 * @param modifier The [Modifier] to be applied to the [Text] composable.
 * @param onUrlClick The lambda function to be executed when the link part of the text is clicked.
 */
@Composable
fun AccountDescriptionWithRedirect(
    modifier: Modifier = Modifier,
    onUrlClick: () -> Unit,
) {
    val url = stringResource(R.string.fragment_account_description_url)
    val descriptionText = stringResource(R.string.fragment_account_description)

    // The match ignores case, and only the first occurrence counts. The description string must
    // contain the URL string: if it does not, indexOf returns -1 and the substring call below
    // throws.
    val urlStart = descriptionText.indexOf(url, 0, true)
    val annotatedString = buildAnnotatedString {
        // The whole text is one centered paragraph, so the plain part and the linked part wrap and
        // align together.
        withStyle(ParagraphStyle(textAlign = TextAlign.Center)) {
            append(descriptionText.substring(0, urlStart))
            // This is a Clickable link, not a Url link, so a tap opens nothing by itself. It only
            // calls onUrlClick, and the URL string serves only as the tag.
            withLink(
                LinkAnnotation.Clickable(
                    tag = url,
                    styles = TextLinkStyles(
                        style = SpanStyle(textDecoration = TextDecoration.Underline),
                    ),
                    linkInteractionListener = {
                        onUrlClick()
                    },
                ),
            ) {
                // Everything from the match to the end of the description becomes the link,
                // including any text after the URL. For example, with a 30-character description
                // and the URL found at index 10, characters 0–9 stay plain and 10–29 are linked,
                // keeping the description's own casing.
                append(descriptionText.substring(urlStart))
            }
        }
    }

    Text(
        text = annotatedString,
        modifier = modifier,
        style = AppTheme.typography.body,
    )
}

/**
 * The main screen for account settings.
 * It sets up the [Scaffold] with a [Toolbar] and displays the [AccountContent].
 * It also logs screen view analytics.
 *
 * @param onBackPressed A lambda function to handle back navigation.
 * @param onUrlClick A lambda function to handle clicks on URLs.
 * @param viewModel The [AccountSettingsViewModel] to manage the screen's logic and state.
 */
@Composable
fun AccountSettingsScreen(
    onBackPressed: () -> Unit,
    onUrlClick: () -> Unit,
    viewModel: AccountSettingsViewModel,
) {
    // Log screen view event.
    val analyticsEvent = AccountScreenEvent()
    AnalyticsScreenLog(analyticsEvent, LocalLifecycleOwner.current)

    ScreenWrapper {
        Scaffold(
            topBar = {
                // Toolbar with back navigation.
                Toolbar(
                    title = stringResource(R.string.fragment_settings_account),
                    indicator = ToolbarIndicator.INDICATOR_BACK,
                    onBackClick = onBackPressed,
                )
            },
            containerColor = AppTheme.colors.background,
            content = { contentPadding ->
                // Shows the account content or a loading indicator depending on the view model's state.
                StateContent(
                    viewModel,
                    mapOf(
                        ScreenState.Content to @Composable {
                            // Both state branches apply the Scaffold's contentPadding, so neither
                            // the content nor the loading indicator is drawn under the toolbar. A
                            // confirmed delete goes straight to viewModel.deleteAccount.
                            AccountContent(
                                modifier = Modifier.padding(contentPadding),
                                onUrlClick = onUrlClick,
                                onDeleteAccountClick = viewModel::deleteAccount,
                            )
                        },
                        ScreenState.Loading to @Composable {
                            // Only the Content and Loading states are given composables in this
                            // map.
                            LoadingIndicator(Modifier.padding(contentPadding))
                        },
                    ),
                )
            },
        )

        // Handle messages from the view model.
        ViewModelMessageHandler(
            viewModel = viewModel,
        )
    }
}
