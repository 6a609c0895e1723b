/*
 * Renders the settings screen: an optional notifications banner, a user name header, a filtered
 * menu of options and the app version line. MainSettingsScreen owns the screen state (sign-out
 * dialog, a saved "pending" flag for the banner) and collects uiState and pending deep links from
 * SettingsViewModel. It passes callbacks down to SettingsContent, which only draws. Taps and deep
 * links both end in the same debounced handler, which turns a SettingsMenuItem into a
 * NavigationEvent. A lifecycle observer logs the notification permission result after the user
 * comes back from system settings, and asks the view model to recheck the banner on every resume.
 */
package com.daldevio.android.settings.main

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.R
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.android.settings.notificationsbanner.NotificationsBannerClickAction
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.AnalyticsComponent
import com.daldevio.base.analytics.CloseTapped
import com.daldevio.base.analytics.EnableNotificationsBannerTapped
import com.daldevio.base.analytics.NotificationPermissionUpdated
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScreenEvents.SettingsScreenEvent
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.designsystem.components.AlertDialogButton
import com.daldevio.designsystem.components.ContentPaddingBehindTopBar
import com.daldevio.designsystem.components.CustomAlertDialog
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.theme.LocalTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.UserInfoViewModel
import unnamed.SettingsDLAction
import unnamed.NavigationEvent
import unnamed.SettingsMenuItem
import unnamed.SettingsUiState
import unnamed.NotificationsBanner
import unnamed.SettingsSectionHeader
import unnamed.splitAtFirstSpace

/**
 * Screen entry point; the two view models default to Koin lookups, and the experiment view model
 * gets a null parameter.
 */
@Composable
fun MainSettingsScreen(
  userInfoViewModel: UserInfoViewModel,
  mainDLAction: MainDLAction.OpenSettings?,
  onNavigationCommand: (NavigationEvent) -> Unit,
  onSignOut: () -> Unit,
  viewModel: SettingsViewModel = koinViewModel(),
  dynamicExperimentViewModel: DynamicExperimentViewModel =
    koinViewModel(
      parameters = { parametersOf(null) },
    ),
) {
  val snackbarHostState = remember { SnackbarHostState() }
  // Plain remember, so an open sign-out dialog does not survive activity recreation.
  var showSignOutDialog by remember { mutableStateOf(false) }
  // Saveable because the user may leave the app for system settings while this is true. It is set
  // by the ENABLE and VIEW_SETTINGS banner actions and cleared only after one
  // NotificationPermissionUpdated event has been logged, either in the permission callback or on
  // the next ON_START.
  var isNotificationBannerSettingsPending by rememberSaveable { mutableStateOf(false) }

  // Initialize permission state conditionally based on API level
  val permissionState =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // The notification runtime permission only exists from API 33, so older devices get null and
      // every later call on permissionState is skipped through the safe call.
      rememberPuraPermissionState(PermissionType.NOTIFICATION)
    } else {
      null
    }

  // One debouncer, with a 600 ms window, is shared by menu taps and deep-link-driven selections,
  // since both call onSettingsOptionClick.
  val debouncer = rememberClickDebouncer(debounceTimeMillis = 600L)

  val onSettingsOptionClick: (SettingsMenuItem) -> Unit = { settingsOption ->
    debouncer.debounce {
      // Items not named here, such as VIDEO_TUTORIAL, fall to the else branch and throw;
      // SettingsContent filters VIDEO_TUTORIAL out, so it is never offered as a row.
      when (settingsOption) {
        // The account screen receives the email read from userInfoViewModel at tap time.
        SettingsMenuItem.ACCOUNT -> onNavigationCommand(NavigationEvent.ToAccountSettings(userInfoViewModel.email))
        SettingsMenuItem.OVERVIEW_TUTORIAL -> onNavigationCommand(NavigationEvent.ToOverviewTutorial(false))
        SettingsMenuItem.HELP_CENTER -> onNavigationCommand(NavigationEvent.ToHelpCenter())
        SettingsMenuItem.CHAT -> onNavigationCommand(NavigationEvent.ToCustomerSupportChat())
        SettingsMenuItem.PERMISSIONS -> onNavigationCommand(NavigationEvent.ToAppPermissions)
        SettingsMenuItem.PURA_ALEXA_SKILL -> {
          // Only the Alexa option logs an analytics event before navigating.
          viewModel.logEvent(AlexaSkillTapped(SettingsScreenEvent()))
          onNavigationCommand(NavigationEvent.ToAlexaSkill())
        }
        SettingsMenuItem.REFER_FRIEND -> {
          // The pair's first and second parts are passed, in that order, after the email.
          val fullName = userInfoViewModel.name.splitAtFirstSpace()
          onNavigationCommand(NavigationEvent.ToReferFriend(userInfoViewModel.email, fullName.first, fullName.second))
        }
        SettingsMenuItem.TERMS_OF_SERVICE -> onNavigationCommand(NavigationEvent.ToTermsOfService)
        // Both notification variants lead to the same destination.
        SettingsMenuItem.NOTIFICATIONS,
        SettingsMenuItem.NOTIFICATIONS_UNREAD,
        -> onNavigationCommand(NavigationEvent.ToNotifications)
        SettingsMenuItem.DEVELOPER_OPTIONS -> onNavigationCommand(NavigationEvent.ToDeveloperOptions)
        // Sign out never happens directly from the menu; it only opens the confirmation dialog,
        // and the dialog's confirm button calls onSignOut.
        SettingsMenuItem.SIGN_OUT -> {
          showSignOutDialog = true
        }
        else -> throw UnsupportedOperationException()
      }
    }
  }

  // Keyed on the action object, so each new OpenSettings action is handed to the view model once;
  // a null action does nothing.
  LaunchedEffect(mainDLAction) {
    mainDLAction?.let {
      viewModel.processDeepLinkAction(it)
    }
  }

  // The view model exposes the resolved deep link as state, so it arrives here after
  // processDeepLinkAction rather than synchronously.
  val settingsDLAction by viewModel.pendingDeepLink.collectAsStateWithLifecycle()
  LaunchedEffect(settingsDLAction) {
    // The action is cast to SettingsDLAction and mapped one to one onto a menu item, for example
    // Permissions becomes PERMISSIONS and then NavigationEvent.ToAppPermissions.
    settingsDLAction?.consume { action, _ ->
      val settingsOption =
        when (action as SettingsDLAction) {
          is SettingsDLAction.Account -> SettingsMenuItem.ACCOUNT
          is SettingsDLAction.OverviewTutorial -> SettingsMenuItem.OVERVIEW_TUTORIAL
          is SettingsDLAction.HelpCenter -> SettingsMenuItem.HELP_CENTER
          is SettingsDLAction.Permissions -> SettingsMenuItem.PERMISSIONS
          is SettingsDLAction.AlexaSkill -> SettingsMenuItem.PURA_ALEXA_SKILL
          is SettingsDLAction.Chat -> SettingsMenuItem.CHAT
          is SettingsDLAction.TermsOfService -> SettingsMenuItem.TERMS_OF_SERVICE
          is SettingsDLAction.DeveloperOptions -> SettingsMenuItem.DEVELOPER_OPTIONS
        }
      // Routing through the click handler gives deep links the same debouncing, analytics and
      // navigation as a real tap.
      onSettingsOptionClick(settingsOption)
    }
  }

  val context = LocalContext.current
  val lifecycleOwner = LocalLifecycleOwner.current
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()

  // Keyed on the lifecycle owner: if the owner changes, the old observer is removed and a new one
  // is added.
  DisposableEffect(lifecycleOwner) {
    val lifecycleEventObserver =
      object : LifecycleEventObserver {
        override fun onStateChanged(
          source: LifecycleOwner,
          event: Lifecycle.Event,
        ) {
          when (event) {
            Lifecycle.Event.ON_START -> {
              // Covers a return from system notification settings, where no callback reports the
              // outcome. The current permission is read from the system and logged as the result.
              if (isNotificationBannerSettingsPending) {
                viewModel.logEvent(
                  NotificationPermissionUpdated(
                    PermissionState.getState(
                      KnownPermissions.isNotificationsPermitted(context),
                    ),
                    PermissionPlace.SETTING,
                  ),
                )
                // Cleared right after logging, so later starts do not log again.
                isNotificationBannerSettingsPending = false
              }
            }
            Lifecycle.Event.ON_RESUME -> {
              // Runs on every resume, including the return from system settings or a permission
              // dialog, so the banner is re-evaluated against the current state.
              viewModel.checkNotificationsBannerConditions()
            }
            else -> { }
          }
        }
      }
    lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
    onDispose {
      lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
    }
  }

  // Zero contentWindowInsets stops the Scaffold from adding system-bar padding; the snackbar is
  // lifted by padding44 instead.
  Scaffold(
    snackbarHost = {
      SnackbarHost(
        hostState = snackbarHostState,
        modifier =
          Modifier.padding(
            bottom = PuraTheme.globalDimens.padding44,
          ),
        snackbar = { snackbarData -> Snackbar(snackbarData) },
      )
    },
    containerColor = PuraTheme.colors.background,
    contentWindowInsets = WindowInsets(0, 0, 0, 0),
  ) { contentPadding ->
    SettingsContent(
      modifier = Modifier.padding(contentPadding),
      userInfoViewModel = userInfoViewModel,
      uiState = uiState,
      onSettingsOptionClick = onSettingsOptionClick,
      permissionState = permissionState,
      onNotificationsBannerAction = { clickAction ->
        when (clickAction) {
          // Sets the pending flag before requesting permission. The callback logs granted or not
          // granted and clears it. Below API 33 no request is launched and the flag stays true, so
          // the next ON_START logs the system's current state.
          NotificationsBannerClickAction.ENABLE -> {
            viewModel.logEvent(EnableNotificationsBannerTapped(SettingsScreenEvent()))
            isNotificationBannerSettingsPending = true
            permissionState?.launchPermissionRequest { permissionStatus ->
              viewModel.logEvent(
                NotificationPermissionUpdated(
                  PermissionState.getState(
                    permissionStatus == PermissionStatusEnum.GRANTED,
                  ),
                  PermissionPlace.SETTING,
                ),
              )
              isNotificationBannerSettingsPending = false
            }
          }
          // No result callback exists for system settings; the outcome is logged by the ON_START
          // branch once the user returns.
          NotificationsBannerClickAction.VIEW_SETTINGS -> {
            viewModel.logEvent(EnableNotificationsBannerTapped(SettingsScreenEvent()))
            isNotificationBannerSettingsPending = true
            openNotificationSettings(context)
          }
          // Dismissing logs a close event for the banner component and leaves hiding it to the
          // view model.
          NotificationsBannerClickAction.DISMISS -> {
            viewModel.logEvent(
              CloseTapped(
                SettingsScreenEvent(),
                AnalyticsComponent.ENABLE_NOTIFICATIONS_BANNER,
              ),
            )
            viewModel.dismissNotificationsBanner()
          }
        }
      },
      onSignOut = null,
    )
    // Both buttons close the dialog; confirm calls onSignOut before clearing the flag. This screen
    // passes onSignOut as null to SettingsContent, so the version line is not clickable here.
    if (showSignOutDialog) {
      SignOutConfirmationDialog(
        onSignOut = {
          onSignOut()
          showSignOutDialog = false
        },
        onDismiss = {
          showSignOutDialog = false
        },
      )
    }
  }
}

/**
 * Stateless renderer: all data comes from uiState and userInfoViewModel, and every interaction is
 * reported through the callbacks.
 */
@Composable
fun SettingsContent(
  modifier: Modifier,
  userInfoViewModel: UserInfoViewModel,
  uiState: SettingsUiState,
  onSettingsOptionClick: (SettingsMenuItem) -> Unit,
  permissionState: PuraPermissionState?,
  onNotificationsBannerAction: (NotificationsBannerClickAction) -> Unit,
  onSignOut: (() -> Unit)?,
) {
  // The new navigation layout uses a narrower side padding (paddingNormal instead of paddingLarge)
  // for the banner, header and menu rows.
  val horizontalPadding =
    if (FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
      PuraTheme.globalDimens.paddingNormal
    } else {
      PuraTheme.globalDimens.paddingLarge
    }
  // Target height for the trailing spacer: the navigation bar height while the banner is shown,
  // otherwise paddingNormal.
  val navigationBarHeight =
    if (uiState.isPermissionBannerVisible) {
      getNavigationBarHeight()
    } else {
      PuraTheme.globalDimens.paddingNormal
    }
  // Animated so the spacer grows and shrinks with the banner's enter and exit instead of jumping.
  val bottomPadding by animateDpAsState(
    targetValue = navigationBarHeight,
    label = "bottomBarContentPaddingAnimation",
  )
  Column(
    modifier = modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // In the old navigation the content starts below an overlaying top bar, so a spacer equal to
    // the current top bar offset is inserted first.
    if (!FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
      ContentPaddingBehindTopBar(LocalTopBarContentOffset.current.value)
    }
    // The scroll state jumps back to the top when the top bar offset reaches its reset threshold.
    // Bottom padding of bottomBarHeight keeps the last rows clear of the bottom bar.
    Column(
      modifier =
        Modifier.verticalScroll(rememberResettableScrollState(LocalTopBarContentOffset.current.value))
          .fillMaxSize()
          .background(PuraTheme.colors.background)
          .padding(bottom = PuraTheme.globalDimens.bottomBarHeight),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      val bannerHeightDp = bottomPadding
      val contentPadding = horizontalPadding
      // Fades and expands in, and shrinks and fades out, whenever
      // uiState.isPermissionBannerVisible flips.
      AnimatedVisibility(
        visible = uiState.isPermissionBannerVisible,
        modifier =
          Modifier.padding(
            top = PuraTheme.globalDimens.paddingSmallPlus,
            bottom = PuraTheme.globalDimens.paddingSmall,
          ),
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut(),
      ) {
        NotificationsBanner(
          permissionState,
          onNotificationsBannerAction,
          Modifier.padding(horizontal = contentPadding),
        )
      }
      UserNameHeader(
        userInfoViewModel = userInfoViewModel,
        modifier =
          Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .padding(
              top = PuraTheme.globalDimens.paddingNormal,
              bottom = PuraTheme.globalDimens.paddingSmallPlus,
            ).padding(horizontal = contentPadding),
      )
      // Keeps enum declaration order. VIDEO_TUTORIAL and NOTIFICATIONS_UNREAD are always hidden.
      // NOTIFICATIONS, PURA_ALEXA_SKILL and DEVELOPER_OPTIONS each show only when their uiState
      // flag is true. With all three flags false, only the unconditional items remain, SIGN_OUT
      // included.
      SettingsMenuItem.entries
        .filter { item ->
          item != SettingsMenuItem.VIDEO_TUTORIAL &&
            (item != SettingsMenuItem.NOTIFICATIONS || uiState.notificationsEnabled) &&
            item !=
            SettingsMenuItem.NOTIFICATIONS_UNREAD &&
            (item != SettingsMenuItem.PURA_ALEXA_SKILL || uiState.alexaEnabled) &&
            (item != SettingsMenuItem.DEVELOPER_OPTIONS || uiState.developerEnabled)
        }.forEach { optionEnum ->
          SettingsOptionItem(
            settingsOptionEnum = optionEnum,
            onSettingsOptionClick = { onSettingsOptionClick(optionEnum) },
            modifier =
              Modifier.padding(
                horizontal = contentPadding,
                vertical = PuraTheme.globalDimens.paddingSmallPlus,
              ),
            hideChevron = optionEnum == SettingsMenuItem.SIGN_OUT,
          )
        }
      // Shows the version name and code. The line becomes clickable only when a non-null onSignOut
      // is given.
      Text(
        modifier =
          Modifier
            .then(
              if (onSignOut != null) {
                Modifier.clickable(onClick = onSignOut)
              } else {
                Modifier
              },
            ).fillMaxWidth()
            .padding(
              start = PuraTheme.globalDimens.paddingLarge,
              end = PuraTheme.globalDimens.paddingLarge,
              top = PuraTheme.globalDimens.paddingNormal,
              bottom = PuraTheme.globalDimens.paddingXlarge,
            ),
        text = stringResource(R.string.fragment_settings_version, appVersionText(LocalContext.current)),
        textAlign = TextAlign.Center,
        style = PuraTheme.typography.inline,
      )
      // Uses the animated bottomPadding, so the end of the list follows the banner's visibility.
      Spacer(modifier = Modifier.height(bannerHeightDp))
    }
  }
}

/**
 * One menu row: tinted icon, single-line label and an optional chevron, with the whole row as the
 * click target.
 */
@Composable
fun SettingsOptionItem(
  settingsOptionEnum: SettingsMenuItem,
  onSettingsOptionClick: () -> Unit,
  modifier: Modifier = Modifier,
  hideChevron: Boolean = false,
) {
  // The label text doubles as the row's accessibility description.
  val text = stringResource(settingsOptionEnum.textRes)
  // The caller's modifier is applied after clickable, so caller padding lies inside the touch area
  // and the ripple.
  Row(
    modifier =
      Modifier.fillMaxWidth()
        .clickable(onClick = onSettingsOptionClick)
        .semantics {
          contentDescription = text
        }.then(modifier),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
  ) {
    // The empty description marks the icon as decorative; the row's semantics carry the label.
    Image(
      imageVector = ImageVector.vectorResource(settingsOptionEnum.iconRes),
      contentDescription = "",
      modifier = Modifier.size(PuraTheme.globalDimens.smallIcon),
      colorFilter = ColorFilter.tint(colorResource(settingsOptionEnum.iconColorRes)),
    )
    // weight(1f) gives the label all the space left over, which keeps the chevron at the end edge;
    // long labels are cut to one line with an ellipsis.
    Text(
      text = text,
      modifier =
        Modifier.weight(1f)
          .padding(
            start = PuraTheme.globalDimens.paddingSmall,
            end = PuraTheme.globalDimens.paddingNormal,
          ),
      textAlign = TextAlign.Start,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style =
        PuraTheme.typography.body.copy(
          color = colorResource(settingsOptionEnum.textColorRes),
        ),
    )
    // The chevron reuses the icon's tint colour.
    if (!hideChevron) {
      Image(
        imageVector = ImageVector.vectorResource(R.drawable.ic_chevron_right),
        contentDescription = "",
        colorFilter = ColorFilter.tint(colorResource(settingsOptionEnum.iconColorRes)),
      )
    }
  }
}

/**
 * Outer wrapper; versionName is only used by the section header, which appears only when the new
 * navigation flag is on.
 */
@Composable
fun SettingsScreen(
  userInfoViewModel: UserInfoViewModel,
  versionName: String? = "",
  mainDLAction: MainDLAction.OpenSettings?,
  onNavigationCommand: (NavigationEvent) -> Unit,
  onSignOut: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    if (FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
      SettingsSectionHeader(versionName, PuraTheme.globalDimens.paddingSmall)
    }
    MainSettingsScreen(
      userInfoViewModel = userInfoViewModel,
      mainDLAction = mainDLAction,
      onNavigationCommand = onNavigationCommand,
      onSignOut = onSignOut,
    )
  }
}

/**
 * Confirmation dialog that leaves all state handling to its two callbacks.
 */
@Composable
fun SignOutConfirmationDialog(
  onSignOut: () -> Unit,
  onDismiss: () -> Unit,
) {
  CustomAlertDialog(
    title = stringResource(R.string.dialog_sign_out_title),
    text = stringResource(R.string.dialog_sign_out_message),
    onDismissRequest = onDismiss,
    confirmButton = {
      AlertDialogButton(onSignOut) {
        Text(text = stringResource(R.string.sign_out))
      }
    },
    dismissButton = {
      AlertDialogButton(onDismiss) {
        Text(text = stringResource(R.string.cancel))
      }
    },
  )
}

/**
 * Cross-fades between a spinner and the name/email text. The Boolean named isLoggedIn holds
 * userInfoViewModel.isLoading, and true shows the spinner.
 */
@Composable
fun UserNameHeader(
  userInfoViewModel: UserInfoViewModel,
  modifier: Modifier = Modifier,
) {
  val isLoggedIn = userInfoViewModel.isLoading
  val transition = updateTransition(isLoggedIn, label = "name content transition")

  // The text fades in 200 ms late when loading ends. For a true-to-false change, the spinner goes
  // 1 to 0 at once and the text goes 0 to 1 after 200 ms, so the two never overlap at full
  // opacity.
  val contentAlpha by transition.animateFloat(
    transitionSpec = { tween(delayMillis = if (!targetState) 200 else 0) },
    label = "name alpha animation",
  ) { state -> if (state) 0f else 1f }

  // Mirror image: when loading starts, the text fades out first and the spinner appears 200 ms
  // later.
  val progressAlpha by transition.animateFloat(
    transitionSpec = { tween(delayMillis = if (targetState) 200 else 0) },
    label = "progress alpha animation",
  ) { state -> if (state) 1f else 0f }

  // The new navigation uses a smaller charcoal W500 name style; otherwise bodyLarge at W400 is
  // used.
  val textStyle =
    if (FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
      PuraTheme.typography.body.copy(
        color = colorResource(id = R.color.grey_charcoal),
        fontWeight = FontWeight.W500,
      )
    } else {
      PuraTheme.typography.bodyLarge.copy(
        fontWeight = FontWeight.W400,
      )
    }

  val secondaryTextStyle =
    if (FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
      PuraTheme.typography.body.copy(
        color = colorResource(id = R.color.grey_clint),
        fontWeight = FontWeight.W400,
      )
    } else {
      PuraTheme.typography.body.copy(
        color = PuraTheme.colors.textSecondary,
      )
    }

  // Both children are stacked in the same box and only their alpha changes, so the header keeps
  // its size while loading.
  Box(
    contentAlignment = Alignment.TopStart,
    modifier = modifier,
  ) {
    // fillMaxSize works against the header's IntrinsicSize.Max height, which centres the spinner
    // over the text area.
    Box(
      modifier = Modifier.fillMaxSize().alpha(progressAlpha),
      contentAlignment = Alignment.Center,
    ) {
      CircularProgressIndicator(
        modifier =
          Modifier.size(
            PuraTheme.globalDimens.progressBarSizeXxsmall,
          ).align(Alignment.Center),
        color = PuraTheme.colors.onSurface,
        strokeWidth =
          PuraTheme.globalDimens.progressBarThicknessMedium,
      )
    }
    Column(
      modifier = Modifier.fillMaxWidth().alpha(contentAlpha),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // A blank name shows the email as the main line. The email line below is then made fully
      // transparent but still laid out, so the header height stays the same with or without a
      // name.
      val name = userInfoViewModel.name
      Text(
        modifier = Modifier.fillMaxWidth(),
        text = name.takeIf { name.isNotBlank() } ?: userInfoViewModel.email,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle,
      )
      Text(
        modifier =
          Modifier.fillMaxWidth()
            .padding(vertical = PuraTheme.globalDimens.defaultVerticalPaddingBody)
            .alpha(if (name.isBlank()) 0f else 1f),
        text = userInfoViewModel.email,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = secondaryTextStyle,
      )
    }
  }
}

// Scrolls back to the top once the top bar offset reaches the expanded top bar height.
@Composable
private fun rememberResettableScrollState(
  topBarContentOffset: Dp,
  initial: Int = 0,
): ScrollState {
  // The reset triggers a little before the full expanded height, one paddingXxsmall short, so an
  // offset that stops just below full height still counts.
  val scrollResetThreshold = PuraTheme.globalDimens.mainTopBarExpandedHeight - PuraTheme.globalDimens.paddingXxsmall
  val coroutineScope = rememberCoroutineScope()
  val scrollState =
    rememberSaveable(saver = ScrollState.Saver) {
      ScrollState(initial = initial)
    }
  val contentOffset = rememberUpdatedState(topBarContentOffset)
  // Restarts on every offset change. The updated-state holder is read to compare the latest offset
  // against the threshold.
  LaunchedEffect(topBarContentOffset) {
    if (contentOffset.value >= scrollResetThreshold) {
      // Launched in the remembered scope, not the effect's own, so the scroll is not cancelled
      // when the next offset change restarts the effect.
      coroutineScope.launch { scrollState.scrollTo(0) }
    }
  }
  return scrollState
}

/**
 * Builds "name (code)", for example versionName 2.3.1 and code 451 give "2.3.1 (451)". A null
 * versionName prints as "null" through string templating.
 */
private fun appVersionText(context: Context): String {
  val info = context.packageManager.getPackageInfo(context.packageName, 0)
  // longVersionCode exists only from API 28; older devices widen the int versionCode to Long.
  val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
  return "${info.versionName} ($code)"
}

private fun openNotificationSettings(context: Context) {
  // Before API 26 the app is identified by the "app_package" and "app_uid" extras; from API 26 on,
  // Settings.EXTRA_APP_PACKAGE is used. Both branches use the same action.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
    intent.putExtra("app_package", context.packageName)
    intent.putExtra("app_uid", context.applicationInfo.uid)
    // NEW_TASK lets the activity start even when the context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  } else {
    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }
}
