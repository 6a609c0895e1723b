/*
 * Builds the settings screen in Compose: a header with the user's name or email that cross-fades
 * with a progress indicator, a filtered list of menu rows, and a version caption. SettingsScreen
 * collects four state flows from DeepLinkViewModel and passes them as flags, plus one click
 * callback, into the stateless SettingsContent. Each row click goes through
 * handleSettingsOptionClick, which runs handleSettingsOption inside the click throttle, and
 * handleSettingsOption turns the menu item into a NavigationEvent or raises the sign-out flag.
 * Deep-link destinations take the same path, since toSettingsOption maps them to menu items and
 * they go to the same callback. The sign-out dialog's visibility is a MutableState owned by
 * SettingsScreen, set by handleSettingsOption and cleared by the dialog's callbacks.
 */
package unnamed

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.SettingsScreenEvent
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Maps one menu item to its action. Most items send a NavigationEvent to the callback, and several
 * fill it from userInfoViewModel. SIGN_OUT does not navigate. Any item without a branch here, such
 * as VIDEO_TUTORIAL, reaches else and throws UnsupportedOperationException, so callers must pass
 * only items that have a branch.
 */
@Suppress("LambdaVarName", "UnusedPrivateMember")
private fun handleSettingsOption(
    settingsOption: SettingsMenuItem,
    onSettingsOptionClick: (NavigationEvent) -> Unit,
    userInfoViewModel: UserInfoViewModel,
    deepLinkViewModel: DeepLinkViewModel,
    isSignOutDialogShown: MutableState<Boolean>
) {
    when (settingsOption) {
        SettingsMenuItem.ACCOUNT -> {
            onSettingsOptionClick(
                NavigationEvent.ToAccountSettings(
                    email = userInfoViewModel.email
                )
            )
        }

        SettingsMenuItem.OVERVIEW_TUTORIAL -> {
            onSettingsOptionClick(
                NavigationEvent.ToOverviewTutorial(
                    isPostOnboardingWalkthrough = false
                )
            )
        }

        SettingsMenuItem.HELP_CENTER -> {
            onSettingsOptionClick(
                NavigationEvent.ToHelpCenter()
            )
        }

        SettingsMenuItem.CHAT -> {
            onSettingsOptionClick(
                NavigationEvent.ToCustomerSupportChat()
            )
        }

        SettingsMenuItem.PERMISSIONS -> {
            onSettingsOptionClick(
                NavigationEvent.ToAppPermissions
            )
        }

        // The analytics event is logged before navigating, with SettingsScreenEvent marking the
        // settings screen as its source.
        SettingsMenuItem.PURA_ALEXA_SKILL -> {
            deepLinkViewModel.logAnalyticsEvent(
                AlexaSkillTapped(SettingsScreenEvent())
            )
            onSettingsOptionClick(
                NavigationEvent.ToAlexaSkill()
            )
        }

        SettingsMenuItem.REFER_FRIEND -> {
            // splitAtFirstSpace returns a pair, and its first and second parts are sent as the
            // first and last name.
            val fullName = userInfoViewModel.name.splitAtFirstSpace()
            onSettingsOptionClick(
                NavigationEvent.ToReferFriend(
                    email = userInfoViewModel.email,
                    firstName = fullName.first,
                    lastName = fullName.second
                )
            )
        }

        SettingsMenuItem.TERMS_OF_SERVICE -> {
            onSettingsOptionClick(
                NavigationEvent.ToTermsOfService
            )
        }

        // Both notification variants lead to the same screen. SettingsContent never lists
        // NOTIFICATIONS_UNREAD, but it is still handled here so it does not reach the throwing
        // else branch.
        SettingsMenuItem.NOTIFICATIONS, SettingsMenuItem.NOTIFICATIONS_UNREAD -> {
            onSettingsOptionClick(
                NavigationEvent.ToNotifications
            )
        }

        SettingsMenuItem.DEVELOPER_OPTIONS -> {
            onSettingsOptionClick(
                NavigationEvent.ToDeveloperOptions
            )
        }

        SettingsMenuItem.SIGN_OUT -> {
            // Sign out does not happen here. This only raises the flag that SettingsScreen reads
            // to show SignOutConfirmationDialog, and signing out waits for the user to confirm.
            isSignOutDialogShown.value = true
        }

        else -> throw UnsupportedOperationException()
    }
}

/**
 * Holds no state of its own, so the caller decides when it is shown and must hide it again in both
 * callbacks. The same onDismiss is passed to the dialog's dismiss hook and to the Cancel button,
 * so either one ends the same way.
 */
@Composable
fun SignOutConfirmationDialog(
    onSignOut: () -> Unit,
    onDismiss: () -> Unit
) {
    CustomAlertDialog(
        title = stringResource(R.string.dialog_sign_out_title),
        message = stringResource(R.string.dialog_sign_out_message),
        onDismiss = onDismiss,
        positiveButton = {
            DialogTextButton(onClick = onSignOut) {
                Text(text = stringResource(R.string.sign_out))
            }
        },
        negativeButton = {
            DialogTextButton(onClick = onDismiss) {
                Text(text = stringResource(R.string.cancel))
            }
        }
    )
}

/**
 * This when is an expression with no else, so the compiler requires it to cover every
 * SettingsDLAction subtype, and adding a subtype forces a new mapping here. No deep-link action
 * maps to notifications or sign out.
 */
private fun SettingsDLAction.toSettingsOption(): SettingsMenuItem =
    when (this) {
        is SettingsDLAction.Account -> SettingsMenuItem.ACCOUNT
        is SettingsDLAction.ReferFriend -> SettingsMenuItem.REFER_FRIEND
        is SettingsDLAction.OverviewTutorial -> SettingsMenuItem.OVERVIEW_TUTORIAL
        is SettingsDLAction.HelpCenter -> SettingsMenuItem.HELP_CENTER
        is SettingsDLAction.Permissions -> SettingsMenuItem.PERMISSIONS
        is SettingsDLAction.AlexaSkill -> SettingsMenuItem.PURA_ALEXA_SKILL
        is SettingsDLAction.Chat -> SettingsMenuItem.CHAT
        is SettingsDLAction.TermsOfService -> SettingsMenuItem.TERMS_OF_SERVICE
        is SettingsDLAction.DeveloperOptions -> SettingsMenuItem.DEVELOPER_OPTIONS
    }

/**
 * Returns a scroll state that survives recreation and jumps back to the top once the top bar
 * offset reaches the collapse distance.
 */
@Composable
fun rememberResettableScrollState(topBarOffset: Dp, initial: Int = 0): ScrollState {
    // The collapse distance. For example, a 120dp bar that collapses to 56dp gives 64dp, so an
    // offset of 64dp or more triggers the reset.
    val threshold = AppTheme.dimens.topBarHeight - AppTheme.dimens.topBarCollapsedHeight
    val coroutineScope = rememberCoroutineScope()
    // ScrollState.Saver restores the saved position after recreation, and initial is only used the
    // first time.
    val scrollState = rememberSaveable(saver = ScrollState.Saver) { ScrollState(initial) }
    // rememberUpdatedState lets the running effect read the newest offset instead of the value
    // captured when it started.
    val currentTopBarOffset by rememberUpdatedState(topBarOffset)

    // The effect is keyed on the offset's float value, so it restarts and re-checks on every
    // change of the offset.
    LaunchedEffect(topBarOffset.value) {
        // Scroll back to the top once the offset reaches the threshold
        if (currentTopBarOffset >= threshold) {
            // scrollTo suspends, so it runs in the remembered composition scope. When the effect
            // restarts on the next offset change, its own coroutine is cancelled, but this scroll
            // is not.
            coroutineScope.launch { scrollState.scrollTo(0) }
        }
    }
    return scrollState
}

/**
 * Every click runs through throttle, including clicks fired by deep links in SettingsScreen, and
 * the throttle decides whether the handler runs. Its delay is set to 600 ms where it is created.
 */
@Suppress("LongParameterList")
private fun handleSettingsOptionClick(
    throttle: ClickThrottle,
    onSettingsOptionClick: (NavigationEvent) -> Unit,
    userInfoViewModel: UserInfoViewModel,
    deepLinkViewModel: DeepLinkViewModel,
    isSignOutDialogShown: MutableState<Boolean>,
    settingsOption: SettingsMenuItem
) {
    throttle {
        handleSettingsOption(
            settingsOption,
            onSettingsOptionClick,
            userInfoViewModel,
            deepLinkViewModel,
            isSignOutDialogShown
        )
    }
}

/**
 * Holds no data state, only animation state, and renders from its arguments. A null onVersionClick
 * leaves the version caption without a click handler.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
fun SettingsContent(
    userInfoViewModel: UserInfoViewModel,
    onSettingsOptionClick: (SettingsMenuItem) -> Unit,
    notificationsUnread: Boolean,
    alexaSkillUnread: Boolean,
    developerOptionsEnabled: Boolean,
    onVersionClick: (() -> Unit)?
) {
    // The name fades in while the progress indicator fades out, and the other way round
    val transition = updateTransition(userInfoViewModel.isCollapsed, label = "name content transition")
    // The name is visible when isCollapsed is false. It waits 200 ms before fading in, so the
    // indicator fades out first.
    val nameAlpha by transition.animateFloat(
        transitionSpec = { tween(delayMillis = if (!targetState) 200 else 0) },
        label = "name alpha animation"
    ) { if (!it) 1f else 0f }
    // This is the mirror of nameAlpha. For example, when isCollapsed goes from false to true, the
    // name fades to 0 at once and the indicator starts fading in after 200 ms.
    val progressBarAlpha by transition.animateFloat(
        transitionSpec = { tween(delayMillis = if (targetState) 200 else 0) },
        label = "progress alpha animation"
    ) { if (it) 1f else 0f }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The offset is read from LocalTopBarContentOffset, and the same value drives the scroll
        // reset below.
        MainTopBarContentSpacer(LocalTopBarContentOffset.current.value)

        Column(
            modifier = Modifier
                .verticalScroll(rememberResettableScrollState(LocalTopBarContentOffset.current.value))
                .fillMaxSize()
                .background(AppTheme.colors.background)
                .padding(bottom = AppTheme.dimens.screenBottomPadding)
        ) {
            // IntrinsicSize.Max sizes the Box to its tallest child, the name column, so the
            // indicator layer's fillMaxSize matches that height and both layers overlap exactly.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Max)
                    .padding(
                        horizontal = AppTheme.dimens.paddingHorizontal,
                        vertical = AppTheme.dimens.paddingVertical
                    )
            ) {
                // Linear progress bar
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(progressBarAlpha),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(AppTheme.dimens.progressIndicatorSize)
                            .align(Alignment.Center),
                        color = AppTheme.colors.progressIndicator,
                        strokeWidth = AppTheme.dimens.progressIndicatorStrokeWidth
                    )
                }

                // User name at the top, the e-mail takes its place when there is no name
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(nameAlpha)
                ) {
                    // When the name is blank, the email moves to the headline line and the second
                    // line is hidden.
                    val isNameBlank = userInfoViewModel.name.isBlank()
                    Text(
                        text = if (!isNameBlank) userInfoViewModel.name else userInfoViewModel.email,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.headline
                    )
                    // Alpha 0 hides the line but keeps its space, so the header height does not
                    // change whether or not there is a name.
                    Text(
                        text = userInfoViewModel.email,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = AppTheme.dimens.textSpacing)
                            .alpha(if (!isNameBlank) 1f else 0f),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.body.copy(color = AppTheme.colors.textSecondary)
                    )
                }
            }

            // Settings option items; some are only shown when the given flags allow it
            SettingsMenuItem.entries.filter {
                // Rows keep the enum's declaration order. VIDEO_TUTORIAL and NOTIFICATIONS_UNREAD
                // are never listed, and NOTIFICATIONS, PURA_ALEXA_SKILL and DEVELOPER_OPTIONS
                // appear only when their flag is true. For example, with all three flags false,
                // none of those three rows appear. SIGN_OUT is the only row drawn without a
                // chevron.
                it != SettingsMenuItem.VIDEO_TUTORIAL
                        && (it != SettingsMenuItem.NOTIFICATIONS || notificationsUnread)
                        && it != SettingsMenuItem.NOTIFICATIONS_UNREAD
                        && (it != SettingsMenuItem.PURA_ALEXA_SKILL || alexaSkillUnread)
                        && (it != SettingsMenuItem.DEVELOPER_OPTIONS || developerOptionsEnabled)
            }.forEach { settingProps ->
                SettingsOptionItem(
                    settingsOptionEnum = settingProps,
                    onSettingsOptionClick = { onSettingsOptionClick(settingProps) },
                    modifier = Modifier.padding(
                        horizontal = AppTheme.dimens.paddingHorizontal,
                        vertical = AppTheme.dimens.paddingVertical
                    ),
                    hideChevron = settingProps == SettingsMenuItem.SIGN_OUT
                )
            }

            // The clickable is added only when a handler exists, so with null the caption takes no
            // clicks.
            val versionModifier = if (onVersionClick != null) {
                Modifier.clickable(onClick = onVersionClick)
            } else {
                Modifier
            }
            Text(
                text = stringResource(
                    R.string.fragment_settings_version,
                    "3.11.9 (0)"
                ),
                modifier = versionModifier
                    .fillMaxWidth()
                    .padding(
                        start = AppTheme.dimens.paddingHorizontal,
                        top = AppTheme.dimens.paddingVertical,
                        end = AppTheme.dimens.paddingHorizontal,
                        bottom = AppTheme.dimens.versionBottomPadding
                    ),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.caption
            )
        }
    }
}

/**
 * Modifier order matters here. clickable comes before the caller's modifier, so padding passed in
 * falls inside the touch area, and semantics gives the whole row its label text as description.
 */
@Composable
fun SettingsOptionItem(
    settingsOptionEnum: SettingsMenuItem,
    onSettingsOptionClick: () -> Unit,
    modifier: Modifier = Modifier,
    hideChevron: Boolean = false
) {
    val text = stringResource(settingsOptionEnum.textRes)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSettingsOptionClick)
            .semantics { contentDescription = text }
            .then(modifier),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon's empty description keeps it from adding anything to the row's label text.
        Image(
            imageVector = ImageVector.vectorResource(settingsOptionEnum.iconRes),
            contentDescription = "",
            colorFilter = ColorFilter.tint(colorResource(settingsOptionEnum.iconColorRes))
        )
        // weight(1f) takes the leftover width, which pushes the chevron to the end and makes long
        // labels ellipsize on one line.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(start = AppTheme.dimens.iconTextSpacing, end = AppTheme.dimens.paddingVertical),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.body.copy(color = colorResource(settingsOptionEnum.textColorRes))
        )
        if (!hideChevron) {
            // The chevron uses the item's icon color, so it matches the leading icon.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_chevron_right),
                contentDescription = "",
                colorFilter = ColorFilter.tint(colorResource(settingsOptionEnum.iconColorRes))
            )
        }
    }
}

/**
 * Wires the view model's state and deep links into SettingsContent and owns the sign-out dialog
 * flag. Sign-out itself is left to the caller's onSignOut.
 */
@Suppress("LongParameterList")
@Composable
fun SettingsScreen(
    userInfoViewModel: UserInfoViewModel,
    settingsDeepLink: DeepLink.Settings?,
    onNavigationCommand: (NavigationEvent) -> Unit,
    onSignOut: () -> Unit,
    deepLinkViewModel: DeepLinkViewModel = koinViewModel()
) {
    // Each flow is collected only while the lifecycle is at least started.
    val notificationsUnread by deepLinkViewModel.getNotificationCenterState().collectAsStateWithLifecycle()
    val alexaSkillUnread by deepLinkViewModel.getLinkToAlexaState().collectAsStateWithLifecycle()
    val settingsDestination by deepLinkViewModel.getSettingsDestination().collectAsStateWithLifecycle()
    val developerOptionsState by deepLinkViewModel.getDeveloperOptionsState().collectAsStateWithLifecycle()

    // Created once here and shared by every row and deep-link click, so they are all throttled
    // together.
    val throttle = rememberClickDebouncer(delayMillis = 600L)

    // Show the sign out dialog
    val isSignOutDialogShown = remember { mutableStateOf(false) }

    // This one callback serves both taps and deep-link destinations.
    val onSettingsOptionClick: (SettingsMenuItem) -> Unit = { settingsOption ->
        handleSettingsOptionClick(
            throttle, onNavigationCommand, userInfoViewModel, deepLinkViewModel, isSignOutDialogShown, settingsOption
        )
    }

    // Runs again whenever a different deep link arrives, and a null link is skipped.
    LaunchedEffect(settingsDeepLink) {
        settingsDeepLink?.let { deepLinkViewModel.bindDeepLinkHandler(it) }
    }

    // The consumed action must be a SettingsDLAction. It is mapped to a menu item and sent through
    // the same throttled path as a tap.
    LaunchedEffect(settingsDestination) {
        settingsDestination?.consume { action, _ ->
            onSettingsOptionClick((action as SettingsDLAction).toSettingsOption())
        }
    }

    AppTheme {
        SettingsContent(
            userInfoViewModel = userInfoViewModel,
            onSettingsOptionClick = onSettingsOptionClick,
            notificationsUnread = notificationsUnread,
            alexaSkillUnread = alexaSkillUnread,
            developerOptionsEnabled = developerOptionsState,
            onVersionClick = null
        )

        // On confirm, onSignOut runs first and then the flag is cleared. On dismiss, only the flag
        // is cleared.
        if (isSignOutDialogShown.value) {
            SignOutConfirmationDialog(
                onSignOut = {
                    onSignOut()
                    isSignOutDialogShown.value = false
                },
                onDismiss = {
                    isSignOutDialogShown.value = false
                }
            )
        }
    }
}
