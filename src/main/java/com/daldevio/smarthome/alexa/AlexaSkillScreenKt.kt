/*
 * Renders the Alexa skill link and unlink screen from an AlexaSkillViewModel's uiState. The root
 * composable maps each state kind (Init, SkillLinked, SkillUnlinked) to a loading, unlink or link
 * sub-screen through a crossfade, logs a screen-view event whenever that mapping changes, and
 * layers an error dialog on top while errorData is set. A lifecycle observer re-fetches the skill
 * status on resume, but only while the current workflow has not started. The link sub-screen opens
 * external URLs as its workflow enters the code-obtaining steps, and the root marks the view
 * model's pendingReset before each open. Both sub-screens swap their main content for a shared
 * ProgressStep once their workflow begins.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import org.koin.androidx.compose.koinViewModel

import com.daldevio.base.R
import com.daldevio.base.analytics.AlexaSkillLearnMoreTapped
import com.daldevio.base.analytics.AlexaSkillLinkScreenEvent
import com.daldevio.base.analytics.AlexaSkillLinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillLoadingScreenEvent
import com.daldevio.base.analytics.AlexaSkillUnlinkScreenEvent
import com.daldevio.base.analytics.AlexaSkillUnlinkSkillConfirmed
import com.daldevio.base.analytics.AlexaSkillUnlinkSkillTapped
import com.daldevio.base.analytics.AlexaSkillViewTutorialTapped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.featureflags.FeatureFlags

import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.PuraDialog as AppDialog
import com.daldevio.designsystem.components.FilledButton as PrimaryButton
import com.daldevio.designsystem.components.TextButton as SecondaryButton
import com.daldevio.designsystem.components.topbar.TopNavigationBar as NavBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails as DialogButton
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape

/**
 * Root of the screen: all decisions come from uiState, and every user action is forwarded either
 * to the view model or to the navigation callbacks passed in.
 */
@Composable
fun AlexaSkillScreen(
    onOpenUrl: (String) -> Unit,
    onOpenHelpCenter: (String) -> Unit,
    onBackClick: () -> Unit,
    viewModel: AlexaSkillViewModel = koinViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Recomputed whenever uiState changes, so the logged event type follows the state kind: Init
    // gives the loading event, SkillLinked the unlink event, and SkillUnlinked the link event.
    val screenEvent by remember {
        derivedStateOf<DefaultScreenViewedEvent> {
            when (uiState) {
                is AlexaSkillUiState.Init -> AlexaSkillLoadingScreenEvent()
                is AlexaSkillUiState.SkillLinked -> AlexaSkillUnlinkScreenEvent()
                is AlexaSkillUiState.SkillUnlinked -> AlexaSkillLinkScreenEvent()
            }
        }
    }
    // Held as updated state so the logging effect always calls the current view model's function
    // without being restarted by a new function reference.
    val logScreen by rememberUpdatedState(viewModel::logScreenEvent)

    // Keyed on screenEvent, so a log is sent when the event value changes, not on every
    // recomposition.
    LaunchedEffect(screenEvent) {
        logScreen(screenEvent)
    }

    // The lifecycle observer below is created once per lifecycleOwner, so it reads these
    // updated-state holders to see the latest uiState and fetch function instead of the values
    // captured when it was built.
    val fetchStatus by rememberUpdatedState(viewModel::getAlexaSkillStatus)
    val currentUiState by rememberUpdatedState(uiState)
    val lifecycleOwner = LocalLifecycleOwner.current

    // Refresh the skill status when the screen resumes while no link or unlink flow is running
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                when (currentUiState) {
                    is AlexaSkillUiState.SkillUnlinked -> {
                        // An explicit cast is needed because currentUiState is a delegated
                        // property, which Kotlin cannot smart-cast after the when check; for
                        // example, a resume during SkillUnlinked with an ObtainingAlexaCode
                        // workflow skips the fetch.
                        if ((currentUiState as AlexaSkillUiState.SkillUnlinked).workflowState is AlexaLinkWorkflowState.NotStarted) {
                            fetchStatus()
                        }
                    }
                    is AlexaSkillUiState.SkillLinked -> {
                        if ((currentUiState as AlexaSkillUiState.SkillLinked).workflowState == AlexaUnlinkWorkflowState.NOT_STARTED) {
                            fetchStatus()
                        }
                    }
                    else -> {}
                }
            }
        }
        // Registering inside DisposableEffect pairs each add with the remove in onDispose, so
        // changing lifecycleOwner or leaving composition never leaves a second observer attached.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Crossfade is keyed on the whole uiState, and each layer draws from its own targetUiState so
    // the outgoing and incoming screens render their own states while fading.
    Crossfade(targetState = uiState, label = "AlexaSkillScreenCrossfade") { targetUiState ->
        when (targetUiState) {
            is AlexaSkillUiState.Init -> InitialProgressScreen(onBackClick = onBackClick)
            is AlexaSkillUiState.SkillLinked -> {
                UnlinkAlexaScreen(
                    unlinkWorkflowState = targetUiState.workflowState,
                    onBackClick = onBackClick,
                    onViewTutorialClick = {
                        viewModel.logEvent(AlexaSkillViewTutorialTapped(screenEvent))
                        onOpenHelpCenter(FeatureFlags.Remote.categorizedHelpArticleUrls.features.alexaSkill)
                    },
                    onUnlinkAlexaClick = { confirmed ->
                        if (confirmed) {
                            // Confirm path: the dialog in UnlinkAlexaScreen reports true only
                            // after the user accepts, and only then is the unlink request started.
                            viewModel.logEvent(AlexaSkillUnlinkSkillConfirmed(screenEvent))
                            viewModel.unlinkAlexa()
                        } else {
                            // The first tap on the unlink item reports false, so this only logs
                            // the tap while UnlinkAlexaScreen opens its confirmation dialog.
                            viewModel.logEvent(AlexaSkillUnlinkSkillTapped(screenEvent))
                        }
                    }
                )
            }
            is AlexaSkillUiState.SkillUnlinked -> {
                // hasError reads the outer uiState rather than targetUiState, so every layer shown
                // during a crossfade sees the newest error flag; onOpenUrl sets pendingReset on
                // the view model before handing the URL to the host.
                LinkAlexaScreen(
                    linkState = targetUiState.workflowState,
                    hasError = uiState.errorData != null,
                    onOpenUrl = {
                        viewModel.pendingReset = true
                        onOpenUrl(it)
                    },
                    onLinkClick = {
                        viewModel.logEvent(AlexaSkillLinkSkillTapped(screenEvent))
                        viewModel.fetchLinkResources()
                    },
                    onLearnMoreClick = {
                        viewModel.logEvent(AlexaSkillLearnMoreTapped(screenEvent))
                        onOpenHelpCenter(FeatureFlags.Remote.categorizedHelpArticleUrls.features.alexaSkill)
                    },
                    onBackClick = onBackClick
                )
            }
        }
    }

    // Error dialog rules: a fatal error offers only Okay, which resets and clears the linking
    // data. A non-fatal error offers Try again, which retries with the current uiState, and Go
    // back. For example, a non-fatal error during Init makes Go back call onBackClick, while the
    // same error in SkillLinked resets instead.
    if (uiState.errorData != null) {
        val error = uiState.errorData!!
        val confirmButton = if (uiState.errorData?.isFatal == true) {
            DialogButton(stringResource(R.string.global_okay), { viewModel.resetAfterDelay(clearLinkingData = true) })
        } else {
            DialogButton(stringResource(R.string.global_try_again), { viewModel.retry(uiState) })
        }
        val dismissButton = if (uiState.errorData?.isFatal == true) {
            null
        } else {
            val onGoBack: () -> Unit = if (uiState !is AlexaSkillUiState.Init) {
                { viewModel.resetAfterDelay(clearLinkingData = true) }
            } else {
                onBackClick
            }
            DialogButton(stringResource(R.string.global_go_back), onGoBack)
        }
        // onDismissRequest does nothing, so the dialog can be closed only through its buttons and
        // stays up until errorData is cleared.
        AppDialog(
            title = error.errorTitle,
            body = error.errorMessage,
            primaryButtonDetails = confirmButton,
            secondaryButtonDetails = dismissButton,
            onDismissRequest = {}
        )
    }
}

/**
 * Loading layout, chained top to bottom in a ConstraintLayout: back button, title, description,
 * then spinner.
 */
@Composable
fun InitialProgressScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val padLarge = dimensionResource(R.dimen.padding_large)

    ConstraintLayout(modifier = modifier.fillMaxSize()) {
        // One reference per child; each constrainAs below positions its child relative to these
        // references and to parent.
        val (backNavRef, titleRef, descriptionRef, spinnerRef) = createRefs()

        BackButton(
            modifier = Modifier.constrainAs(backNavRef) {
                top.linkTo(parent.top)
                // Linking both start and end to parent centres the back button horizontally, and
                // its bottom link ties it to the title that follows.
                bottom.linkTo(titleRef.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            onClick = onBackClick,
        )

        Text(
            text = stringResource(R.string.alexa_skill_loading_data),
            style = PuraTheme.typography.headerSmall,
            modifier = Modifier
                .constrainAs(titleRef) {
                    // The title hangs below the back button with a large margin and has equal side
                    // margins, so it stays centred.
                    top.linkTo(backNavRef.bottom, margin = padLarge)
                    bottom.linkTo(descriptionRef.top)
                    start.linkTo(parent.start, margin = padLarge)
                    end.linkTo(parent.end, margin = padLarge)
                }
                .padding(vertical = dimensionResource(R.dimen.default_vertical_padding_header_small))
        )

        Text(
            text = stringResource(R.string.global_this_may_take_moments),
            style = PuraTheme.typography.body,
            modifier = Modifier
                .constrainAs(descriptionRef) {
                    top.linkTo(titleRef.bottom)
                    start.linkTo(parent.start, margin = padLarge)
                    end.linkTo(parent.end, margin = padLarge)
                }
                .padding(vertical = dimensionResource(R.dimen.default_vertical_padding_body))
        )

        ProgressSpinner(
            modifier = Modifier.constrainAs(spinnerRef) {
                // The spinner sits between the description and the bottom of the screen with bias
                // 0.2, so 20% of the free vertical space lies above it; with 500dp free, it sits
                // about 100dp below the description.
                linkTo(top = descriptionRef.bottom, bottom = parent.bottom, bias = 0.2f)
                start.linkTo(parent.start, margin = padLarge)
                end.linkTo(parent.end, margin = padLarge)
            }
        )
    }
}

/**
 * Link flow screen: shows the intro content before the workflow starts and a progress step after
 * it starts.
 */
@Composable
private fun LinkAlexaScreen(
    linkState: AlexaLinkWorkflowState,
    hasError: Boolean,
    onOpenUrl: (String) -> Unit,
    onLinkClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Updated state lets the effect call the newest onOpenUrl without the callback being one of
    // its restart keys.
    val doOpenUrl by rememberUpdatedState(newValue = onOpenUrl)

    // Restarts whenever linkState or hasError changes, opening the matching URL each time the
    // workflow enters ObtainingAlexaCode or ObtainingPuraCode. While an error is shown nothing
    // opens, and when the error clears with the state unchanged, the same URL opens again.
    LaunchedEffect(linkState, hasError) {
        if (!hasError) {
            when (linkState) {
                is AlexaLinkWorkflowState.ObtainingAlexaCode -> doOpenUrl(linkState.alexaAppUrl)
                is AlexaLinkWorkflowState.ObtainingPuraCode -> doOpenUrl(linkState.puraAuthUrl)
                else -> {}
            }
        }
    }

    Box(modifier = modifier
        .fillMaxSize()) {

        // Only NotStarted shows the intro; every other state shows progress, including the two
        // URL-opening steps, and only Complete shows the success text with the check mark.
        if (linkState is AlexaLinkWorkflowState.NotStarted) {
            LinkAlexaContent(onLinkClick, onLearnMoreClick, onBackClick)
        } else {
            val isComplete = linkState is AlexaLinkWorkflowState.Complete
            val progressMessage = if (isComplete) {
                stringResource(R.string.link_alexa_linking_successful)
            } else {
                stringResource(R.string.link_alexa_linking_in_progress)
            }
            ProgressStep(
                stepText = progressMessage,
                isDone = isComplete
            )
        }
    }
}

/**
 * Intro layout: a background image fills whatever height the text and buttons leave over.
 */
@Composable
private fun LinkAlexaContent(
    onLinkClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    val padSmallPlus = dimensionResource(R.dimen.padding_small_plus)
    val padLarge = dimensionResource(R.dimen.padding_large)
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives the image box all remaining column height after the fixed-size items
        // below are measured.
        Box(modifier = Modifier.weight(1f)) {
            Image(
                painter = painterResource(R.drawable.link_alexa_bg),
                contentDescription = stringResource(R.string.cd_global_bg_image),
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.BottomCenter,
                contentScale = ContentScale.Crop
            )
            // The back button is centred at the top of the image on a black circle, with a white
            // tint so it stays visible against the picture.
            BackButton(
                modifier = Modifier.align(Alignment.TopCenter)
                    .background(colorResource(R.color.pura_black), CircleShape),
                onClick = onBackClick,
                tint = colorResource(R.color.white),
            )
        }

        Spacer(Modifier.height(padSmallPlus))

        Text(
            text = stringResource(R.string.link_alexa_title),
            modifier = Modifier.padding(
                horizontal = padLarge,
                vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.headerSmall
        )

        Text(
            text = stringResource(R.string.link_alexa_description),
            modifier = Modifier.padding(
                horizontal = padLarge,
                vertical = dimensionResource(R.dimen.default_vertical_padding_body)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body
        )

        Spacer(Modifier.height(padLarge))

        // Starts the link flow; the root logs the tap and asks the view model to fetch the link
        // resources.
        PrimaryButton(onClick = onLinkClick) {
            Text(stringResource(R.string.onboarding_log_in_to_alexa))
        }

        Spacer(Modifier.height(padSmallPlus))

        SecondaryButton(
            onClick = onLearnMoreClick,
            contentPadding = PaddingValues(0.dp)
        ) {
            Text(stringResource(R.string.onboarding_learn_more))
        }

        Spacer(Modifier.height(padLarge))
    }
}

/**
 * Shared progress view for both flows: the message animates when its text changes, and the spinner
 * and check mark fade into each other inside one fixed-size box so the layout does not shift.
 */
@Composable
fun ProgressStep(
    stepText: String,
    isDone: Boolean,
) {
    val padLarge = dimensionResource(R.dimen.padding_large)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AnimatedContent(targetState = stepText, label = "animatedTextContent") {
            Text(text = it)
        }

        Spacer(Modifier.height(dimensionResource(R.dimen.padding_large)))

        Box(
            modifier = Modifier.size(dimensionResource(R.dimen.progress_step_spinner_size)),
            contentAlignment = Alignment.Center
        ) {
            // The fully qualified call selects the non-scoped AnimatedVisibility rather than the
            // ColumnScope overload offered by the enclosing Column; both children are stacked at
            // the centre of the Box.
            androidx.compose.animation.AnimatedVisibility(visible = !isDone, enter = fadeIn(), exit = fadeOut()) {
                ProgressSpinner()
            }
            androidx.compose.animation.AnimatedVisibility(visible = isDone, enter = fadeIn(), exit = fadeOut()) {
                Image(
                    painter = painterResource(R.drawable.ic_check),
                    contentDescription = null
                )
            }
        }
    }
}

/**
 * Indeterminate spinner, because no progress value is passed; its colour follows the theme's
 * primary text colour.
 */
@Composable
private fun ProgressSpinner(
    modifier: Modifier = Modifier
) {
    val progressIndicatorColor = PuraTheme.colors.textPrimary
    // The caller's modifier comes first, so the fixed size is applied after any constraints the
    // caller adds.
    CircularProgressIndicator(
        modifier = modifier.size(dimensionResource(R.dimen.progress_bar_size_xxsmall)),
        color = progressIndicatorColor,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
}

/**
 * Unlink flow screen: owns the confirmation dialog flag, which survives recomposition but is reset
 * when this screen leaves composition.
 */
@Composable
fun UnlinkAlexaScreen(
    unlinkWorkflowState: AlexaUnlinkWorkflowState,
    onBackClick: () -> Unit,
    onViewTutorialClick: () -> Unit,
    onUnlinkAlexaClick: (confirmed: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Plain remember rather than a saved state, so an open dialog is not restored after the
    // composable is recreated.
    var showUnlinkDialog by remember { mutableStateOf(false) }

    Box(modifier = modifier
        .fillMaxSize()) {
        // NOT_STARTED shows the menu, COMPLETE shows success, and any other value shows the
        // in-progress message with a spinner.
        if (unlinkWorkflowState == AlexaUnlinkWorkflowState.NOT_STARTED) {
            UnlinkAlexaContent(
                onBackClick = onBackClick,
                onViewTutorialClick = onViewTutorialClick,
                onUnlinkAlexaClick = {
                    onUnlinkAlexaClick(false)
                    showUnlinkDialog = true
                },
            )
        } else {
            val isUnlinked = unlinkWorkflowState == AlexaUnlinkWorkflowState.COMPLETE
            val progressMessage = if (isUnlinked) {
                stringResource(R.string.unlink_alexa_unlinking_successful)
            } else {
                stringResource(R.string.unlink_alexa_unlinking_in_progress)
            }

            ProgressStep(
                stepText = progressMessage,
                isDone = isUnlinked
            )
        }

        // Drawn after the content inside the same Box. Confirm hides the dialog and reports true;
        // Cancel or an outside dismiss only hides it, so nothing is unlinked.
        if (showUnlinkDialog) {
            AppDialog(
                title = stringResource(R.string.unlink_alexa_confirmation_dialog_title),
                body = stringResource(R.string.unlink_alexa_confirmation_dialog_message),
                primaryButtonDetails = DialogButton(
                    stringResource(R.string.unlink_alexa_confirmation_dialog_unlink),
                    { showUnlinkDialog = false; onUnlinkAlexaClick(true) }
                ),
                secondaryButtonDetails = DialogButton(stringResource(R.string.global_cancel), {
                    showUnlinkDialog = false
                }),
                onDismissRequest = { showUnlinkDialog = false },
            )
        }
    }
}

/**
 * Linked-state menu: a nav bar, a tutorial row, a divider, and an unlink row tinted with the
 * theme's error colour.
 */
@Composable
fun UnlinkAlexaContent(
    onBackClick: () -> Unit,
    onViewTutorialClick: () -> Unit,
    onUnlinkAlexaClick: () -> Unit,
) {
    val padNormal = dimensionResource(R.dimen.padding_normal)
    val padLarge = dimensionResource(R.dimen.padding_large)
    Column(modifier = Modifier
        .fillMaxSize()
    ) {
        NavBar(
            onBackClick = onBackClick,
            title = stringResource(R.string.unlink_alexa_nav_bar_title),
        )
        Spacer(Modifier.height(padNormal))
        UnlinkAlexaItem(
            title = stringResource(R.string.unlink_alexa_view_tutorial),
            iconRes = R.drawable.ic_overview_tutorial,
            onClick = onViewTutorialClick,
        )
        // padding(padLarge) applies on all sides, so the divider is inset horizontally and spaced
        // from both rows.
        Divider(
            modifier = Modifier.padding(padLarge),
            color = PuraTheme.colors.divider,
            thickness = dimensionResource(R.dimen.divider_thickness)
        )
        UnlinkAlexaItem(
            title = stringResource(R.string.unlink_alexa_unlink_alexa_skill),
            iconRes = R.drawable.ic_sign_out,
            onClick = onUnlinkAlexaClick,
            tint = PuraTheme.colors.error
        )
    }
}

/**
 * One tappable menu row: an icon, a title, and a chevron, all drawn in the same tint.
 */
@Composable
fun UnlinkAlexaItem(
    title: String,
    iconRes: Int,
    onClick: () -> Unit,
    tint: Color = PuraTheme.colors.textPrimary,
) {
    val padSmall = dimensionResource(R.dimen.padding_small)
    val padLarge = dimensionResource(R.dimen.padding_large)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = padLarge, vertical = padSmall)
            .clickable { onClick() }
            .semantics { contentDescription = title },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = "",
            colorFilter = ColorFilter.tint(tint)
        )
        Spacer(Modifier.width(padSmall))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = PuraTheme.typography.body.copy(color = tint)
        )
        Spacer(Modifier.width(padSmall))
        Image(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = "",
            colorFilter = ColorFilter.tint(tint)
        )
    }
}
