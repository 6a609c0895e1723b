/*
 * Builds the account settings screen in Compose: a top bar, an account icon, a description with a
 * tappable link, and a delete-account row that opens a confirmation dialog. AccountSettingsScreen
 * wraps everything in the theme and a Scaffold. It hands the view model to StatefulComposeLayout,
 * which switches between the account content and a progress placeholder. The view model also goes
 * to the bottom-sheet message handler. Deleting takes two steps: the row only sets a saved
 * visibility flag, and viewModel.deleteAccount runs only when the dialog's confirm button is
 * pressed. URL taps go straight to the caller's onUrlClick.
 */
package com.daldevio.android.settings.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.material3.ButtonDefaults
import com.daldevio.base.analytics.ScreenEvents.AccountScreenEvent
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraDialogBox
import com.daldevio.designsystem.components.ScreenStateDefaults
import com.daldevio.designsystem.components.StatefulComposeLayout
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.android.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsLogger

@Composable
fun AccountSettingsScreen(
    onBackPressed: () -> Unit,
    onUrlClick: () -> Unit,
    viewModel: AccountSettingsViewModel
) {
    // Receives a fresh AccountScreenEvent and the current LocalAnalyticsLogger value, and is
    // called before the theme and scaffold are composed.
    AnalyticsScreenLog(
        screenEvent = AccountScreenEvent(),
        LocalAnalyticsLogger.current
    )

    PuraTheme {
        // The bottom bar is an empty lambda, so the Scaffold reserves no bottom content, and
        // contentPadding reflects only its other slots.
        Scaffold(
            bottomBar = {},
            containerColor = PuraTheme.colors.background,
            content = { contentPadding ->
                StatefulComposeLayout(
                    stateController = viewModel,
                    stateContents = mapOf(
                        ScreenStateDefaults.screenStateContent to @Composable {
                            Column(
                                modifier = Modifier.padding(contentPadding),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // deleteAccount is passed as a method reference, so the view model
                                // is called directly from the dialog's confirm path in
                                // AccountContent.
                                AccountContent(
                                    modifier = Modifier.padding(contentPadding),
                                    onUrlClick = onUrlClick,
                                    onDeleteAccount = viewModel::deleteAccount,
                                    onBackPressed = onBackPressed
                                )
                            }
                        },
                        ScreenStateDefaults.screenStateProgress to @Composable {
                            ProgressPlaceholder(modifier = Modifier.padding(contentPadding))
                        }
                    )
                )
            }
        )
        // Sits inside PuraTheme but outside the Scaffold, so it is composed alongside the whole
        // screen rather than inside one state's content.
        ViewModelBottomSheetMessageHandler(viewModel = viewModel)
    }
}

@Composable
private fun AccountContent(
    modifier: Modifier = Modifier,
    onUrlClick: () -> Unit,
    onDeleteAccount: () -> Unit,
    onBackPressed: () -> Unit
) {
    // rememberSaveable keeps the dialog open or closed across configuration changes and state
    // restoration; plain remember would reset it to false.
    var isDeleteDialogVisible by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            onBackClick = onBackPressed,
            title = stringResource(R.string.fragment_settings_account)
        )
        // weight(1f, false) lets this column take at most the space left under the top bar without
        // forcing it to fill that space. The caller's modifier is applied here, not to the outer
        // surface column.
        Column(
            modifier = modifier
                .padding(all = dimensionResource(id = R.dimen.padding_large))
                .weight(1f, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                modifier = Modifier.size(dimensionResource(id = R.dimen.fragment_account_ic_size)),
                imageVector = ImageVector.vectorResource(R.drawable.ic_account),
                contentDescription = "",
                colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface)
            )
            // The fixed width from account_description_width makes the centred description wrap at
            // the same point whatever the screen width.
            AccountDescriptionWithRedirect(
                modifier = Modifier
                    .width(dimensionResource(id = R.dimen.account_description_width))
                    .padding(top = dimensionResource(id = R.dimen.padding_xlarge)),
                onLinkClick = onUrlClick
            )
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_xlarge),
                        bottom = dimensionResource(id = R.dimen.padding_large)
                    ),
                thickness = dimensionResource(id = R.dimen.divider_thickness),
                color = PuraTheme.colors.divider
            )
            // Tapping the row only shows the dialog; nothing is deleted until the dialog confirms.
            AccountDeleteAccountOption(onClick = { isDeleteDialogVisible = true })
            if (isDeleteDialogVisible) {
                // Both callbacks clear the flag, so the dialog closes after either confirm or
                // dismiss. On confirm, onDeleteAccount runs first and the dialog hides afterwards.
                DeleteAccountConfirmationDialog(
                    onConfirm = {
                        onDeleteAccount()
                        isDeleteDialogVisible = false
                    },
                    onDismiss = { isDeleteDialogVisible = false }
                )
            }
        }
    }
}

@Composable
private fun AccountDeleteAccountOption(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable is applied before the vertical padding, so the padded area is part of the touch
    // target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = dimensionResource(id = R.dimen.padding_normal)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_sign_out),
            contentDescription = "",
            colorFilter = ColorFilter.tint(PuraTheme.colors.error)
        )
        Text(
            modifier = Modifier
                .padding(start = dimensionResource(id = R.dimen.padding_small)),
            text = stringResource(id = R.string.delete_account),
            style = PuraTheme.typography.body.copy(color = PuraTheme.colors.error)
        )
    }
}

@Composable
private fun DeleteAccountConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    PuraDialogBox(
        onDismissRequest = onDismiss
    ) {
        // Alignment.End pushes the close icon box to the trailing edge, while the inner column
        // restores start alignment for the text and buttons.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            // The close icon, the dialog's own dismiss request and the Cancel button all route to
            // the same onDismiss, so every exit path clears the visibility flag in AccountContent.
            Box(
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingNormal, end = PuraTheme.globalDimens.paddingNormal)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_close_small),
                    contentDescription = stringResource(id = R.string.cd_global_btn_close)
                )
            }
            Column(
                modifier = Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingNormal
                    )
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .verticalScroll(
                        state = rememberScrollState()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.default_vertical_padding_header_small)),
                    text = stringResource(id = R.string.dialog_delete_account_title),
                    style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W700)
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    textAlign = TextAlign.Start,
                    text = stringResource(id = R.string.dialog_delete_account_message),
                    style = PuraTheme.typography.bodySmall.copy(
                        lineHeight = fontDimenResource(R.dimen.line_height_body_v3)
                    )
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))
                // Read here because stringResource is composable and cannot be called inside the
                // non-composable semantics block below.
                val deleteButtonDescription = stringResource(id = R.string.cd_delete_account_button)
                FilledButton(
                    onClick = onConfirm,
                    modifier = Modifier.semantics {
                        // Replaces the button's spoken label with the dedicated description, while
                        // the visible label stays the delete_account text.
                        this.contentDescription = deleteButtonDescription
                    },
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                ) {
                    Text(stringResource(id = R.string.delete_account))
                }
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                // Resolved outside the semantics lambda for the same reason as the delete button's
                // description. The same string also serves as the visible label.
                val cancelButtonDescription = stringResource(id = R.string.cd_global_btn_cancel)
                TextButton(
                    modifier = Modifier.semantics {
                        this.contentDescription = cancelButtonDescription
                    },
                    onClick = onDismiss,
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)
                ) {
                    Text(stringResource(id = R.string.cd_global_btn_cancel))
                }
            }
        }
    }
}

@Composable
private fun AccountDescriptionWithRedirect(
    modifier: Modifier = Modifier,
    onLinkClick: () -> Unit
) {
    val url = stringResource(R.string.fragment_account_description_url)
    val description = stringResource(R.string.fragment_account_description)
    // Finds the first case-insensitive match of url in description. The link then runs from that
    // index to the end of the text, not just over the URL. Example: with a 30-character
    // description whose URL starts at index 18, characters 0–17 are plain and 18–29 are underlined
    // and tappable.
    val urlStartIndex = description.indexOf(string = url, ignoreCase = true)
    val text = buildAnnotatedString {
        // ParagraphStyle centres the whole paragraph; it wraps both the plain part and the link so
        // they share one paragraph.
        withStyle(
            ParagraphStyle(textAlign = TextAlign.Center)
        ) {
            // Text before the match is appended unstyled and has no click handling.
            append(description.substring(0, urlStartIndex))
            // LinkAnnotation.Clickable handles the tap in code rather than opening the URL itself.
            // The url string is used only as the annotation's tag.
            withLink(
                link = LinkAnnotation.Clickable(
                    tag = url,
                    styles = TextLinkStyles(SpanStyle(textDecoration = TextDecoration.Underline)),
                    linkInteractionListener = object : LinkInteractionListener {
                        // Ignores the link argument because this text holds only one annotation;
                        // any tap on the underlined range calls onLinkClick.
                        override fun onClick(link: LinkAnnotation) {
                            onLinkClick()
                        }
                    }
                ),
                block = {
                    append(description.substring(urlStartIndex))
                }
            )
        }
    }
    // bodyLarge sets the font size and weight, while the centring comes from the ParagraphStyle
    // inside the annotated text.
    Text(
        modifier = modifier,
        text = text,
        style = PuraTheme.typography.bodyLarge
    )
}
