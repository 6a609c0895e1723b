/*
 * Shows the opt-in explanation for the room profile experiment and reports the user's choice back
 * to the caller through two callbacks. The public composable observes the view model's UI state
 * and shows a spinner until the state is Content. When the state becomes ErrorState, it closes the
 * screen through the secondary callback. Tapping join logs an event and opens a confirmation
 * bottom sheet, whose Continue button hides the sheet and then calls the primary callback; no
 * thanks logs and calls the secondary callback directly. The private composables below build the
 * loaded layout: a scrolling column with a header image, numbered steps and leave details, with
 * the action buttons kept beneath it.
 */
package com.daldevio.devicesetup.roomprofile.experiment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.daldevio.base.analytics.ButtonTappedEvents
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Experiment
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.SimpleSingleActionBottomSheet
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.base.R.array as ArrayStrings
import unnamed.AnalyticsLocal
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.string as FragranceSetupStrings
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as StringIds

/**
 * diffuserName only feeds displayed text, while diffuserId goes into every analytics event.
 * primaryButtonClick runs only after the user confirms in the bottom sheet, not on the first tap.
 * secondaryButtonClick runs on no thanks and also when the state turns into ErrorState, so the
 * caller can receive it without any tap.
 */
@Composable
fun RoomProfileExperimentOptInScreen(
    modifier: Modifier = Modifier,
    diffuserName: String,
    diffuserId: String,
    primaryButtonClick: () -> Unit,
    secondaryButtonClick: () -> Unit,
    viewModel: RoomProfileExperimentOptInViewModel
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // latest state is picked up again when the screen returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null for every state except Content, so each read below needs a fallback.
    val uiStateContent = uiState as? RoomProfileExperimentOptInUIState.Content
    // Rebuilt on every recomposition, so its fragranceName is empty until Content arrives. The
    // same object is passed as the screen of both button events, tying them to this explanation
    // screen.
    val screenEvent = Experiment.BetaProgramExplanationScreen(
        diffuserId = diffuserId,
        fragranceName = uiStateContent?.fragranceName ?: "",
        appFlow = AnalyticsAppFlow.ROOM_PROFILES_EXPERIMENT
    )
    // Starts hidden; only the join button shows it, and Continue or a dismiss gesture closes it.
    val sheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    // An error state closes the screen the same way as the secondary button
    LaunchedEffect(uiState) {
        // The effect is keyed on uiState, so the callback fires once per change into ErrorState
        // rather than on every recomposition.
        if (uiState is RoomProfileExperimentOptInUIState.ErrorState) {
            secondaryButtonClick()
        }
    }

    // The screen view is logged only once a non-blank fragrance name is known. A null name, as in
    // any non-Content state, or a blank one skips the log, so this event is never sent with the
    // empty placeholder.
    if (!uiStateContent?.fragranceName.isNullOrBlank()) {
        AnalyticsScreenLog(screenEvent, AnalyticsLocal.current)
    }

    // The thank-you screen event exists only while the sheet reports itself visible, so its screen
    // view and the Continue event are logged only then. Continue hides the sheet before calling
    // primaryButtonClick, whether or not anything was logged.
    ModalBottomSheetLayout(
        sheetContent = {
            val screen =
                if (sheetState.isVisible()) Experiment.BetaParticipationThankYouScreen(diffuserId = diffuserId, appFlow = AnalyticsAppFlow.ROOM_PROFILES_EXPERIMENT) else null
            screen?.let { AnalyticsScreenLog(it, AnalyticsLocal.current) }
            SimpleSingleActionBottomSheet(
                title = stringResource(FragranceSetupStrings.room_profile_experiment_opt_in_sheet_title),
                description = stringResource(FragranceSetupStrings.room_profile_experiment_opt_in_sheet_description),
                buttonLabel = stringResource(GlobalStrings.global_continue),
                buttonType = ButtonType.FILLED_BUTTON,
                onClick = {
                    screen?.let {
                        // Skipped when screen is null, that is, when the sheet was not visible on
                        // the last composition of its content.
                        viewModel.logEvent(
                            ButtonTappedEvents.Experiment.ContinueTapped(
                                screen = it,
                                diffuserId = diffuserId
                            )
                        )
                    }
                    sheetState.hide()
                    primaryButtonClick()
                },
            )
        },
        sheetState = sheetState,
        sheetGesturesEnabled = true,
        showHandle = true,
        isDismissible = true
    ) {
        // Non-Content states reach this point with empty strings, and the loading branch never
        // reads them.
        val fragranceName = uiStateContent?.fragranceName ?: ""
        val backgroundUrl = uiStateContent?.backgroundUrl ?: ""
        val vialUrl = uiStateContent?.vialUrl ?: ""
        // Every state other than Content counts as loading, including ErrorState, which shows the
        // spinner while the effect above closes the screen.
        val isLoading = uiState !is RoomProfileExperimentOptInUIState.Content
        // Join only logs the tap and opens the sheet; navigation waits for Continue inside the
        // sheet.
        RoomProfileExperimentOptInScreenContent(
            modifier = modifier,
            diffuserName = diffuserName,
            fragranceName = fragranceName,
            backgroundUrl = backgroundUrl,
            vialUrl = vialUrl,
            isLoading = isLoading,
            onPrimaryClick = {
                viewModel.logEvent(
                    ButtonTappedEvents.Experiment.JoinTheTestTapped(
                        screen = screenEvent,
                        diffuserId = diffuserId,
                        fragranceName = uiStateContent?.fragranceName ?: "",
                    )
                )
                sheetState.show()
            },
            onSecondaryClick = {
                viewModel.logEvent(
                    ButtonTappedEvents.Experiment.NoThanksTapped(
                        screen = screenEvent,
                        diffuserId = diffuserId,
                        fragranceName = uiStateContent?.fragranceName ?: "",
                    )
                )
                secondaryButtonClick()
            },
        )
    }
    ViewModelBottomSheetMessageHandler(viewModel, false, false)
}

/**
 * Switches between a centred spinner and the loaded layout. Both branches fill the full size and
 * paint the theme background, so the swap keeps the screen's footprint and colour.
 */
@Composable
private fun RoomProfileExperimentOptInScreenContent(
    modifier: Modifier = Modifier,
    diffuserName: String,
    fragranceName: String,
    backgroundUrl: String,
    vialUrl: String,
    isLoading: Boolean,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit
) {
    // The caller's modifier is applied here and to the loaded Column below.
    if (isLoading) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
            contentAlignment = Alignment.TopStart
        ) {
            // The Box is aligned TopStart, but the spinner overrides this with align(Center).
            ProgressPlaceholder(
                modifier = Modifier.align(Alignment.Center),
                thickness = DimenRes.progress_bar_thickness_medium,
                size = DimenRes.progress_bar_size_xxsmall
            )
        }
    } else {
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the information column whatever height remains after the buttons
            // and bottom spacer are measured. It therefore scrolls inside that space while the
            // buttons stay at the bottom of the screen.
            RoomProfileExperimentOptInInformation(
                modifier = Modifier.weight(1f),
                fragranceName = fragranceName,
                diffuserName = diffuserName,
                backgroundUrl = backgroundUrl,
                vialUrl = vialUrl
            )
            RoomProfileExperimentOptInButtons(
                onPrimaryClick = onPrimaryClick,
                onSecondaryClick = onSecondaryClick
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingXlarge))
        }
    }
}

/**
 * Emits its two buttons and the gap between them with no container of its own. They are laid out
 * by the caller's layout, here the Column of the loaded content, stacking below the information.
 */
@Composable
private fun RoomProfileExperimentOptInButtons(
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit
) {
    FilledButton(onClick = onPrimaryClick) {
        Text(text = stringResource(FragranceSetupStrings.room_profile_experiment_opt_in_join_button))
    }
    Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
    TextButton(onClick = onSecondaryClick) {
        Text(text = stringResource(FragranceSetupStrings.room_profile_experiment_opt_in_no_thanks_button))
    }
}

/**
 * A fixed-height band across the full width. The background image loads through
 * AsyncImageWithLoading, and the slot that receives its painter draws both the background and the
 * vial. Both images use Crop, so they fill their bounds and may be trimmed rather than
 * letterboxed.
 */
@Composable
private fun RoomProfileExperimentOptInHeader(
    modifier: Modifier = Modifier,
    backgroundUrl: String,
    vialUrl: String
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(PuraTheme.globalDimens.roomProfilesHeaderHeight),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImageWithLoading(
            modifier = Modifier.fillMaxWidth(),
            model = backgroundUrl,
            contentDescription = stringResource(StringIds.cd_diffuser_room_size_indicator_image)
        ) { painter ->
            Box(contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painter,
                    contentDescription = stringResource(id = FragranceSetupStrings.cd_fragrance_background_image),
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter),
                    contentScale = ContentScale.Crop
                )
                // Drawn second in the Box, so the vial sits above the background, centred at the
                // top with a fixed size. It loads separately through its own coil request, fading
                // in with crossfade.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(vialUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = stringResource(id = FragranceSetupStrings.cd_fragrance_vial),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .size(PuraTheme.globalDimens.roomProfilesExperimentFragranceSize),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * Renders a rounded panel holding a title and one numbered row per string in items.
 */
@Composable
private fun RoomProfileExperimentOptInHowItWorks(
    items: List<String>,
    diffuserName: String,
    fragranceName: String
) {
    // clip comes before background, so the fill follows the rounded corners. padding comes last,
    // so it insets the text inside the painted area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
            .background(colorResource(ColorRes2.white_smoke))
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = FragranceSetupStrings.room_profile_experiment_opt_in_how_it_works_title),
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.paddingSmall),
            style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal)
        )
        // Each item is used as a format pattern, so any literal percent sign in the resource text
        // must be escaped as %% to format correctly.
        items.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .padding(vertical = PuraTheme.globalDimens.paddingXsmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Positions are 1-based. With three items, indices 0, 1 and 2 show as 1, 2 and 3.
                Text(
                    text = stringResource(StringIds.item_position, index + 1),
                    modifier = Modifier
                        .padding(horizontal = PuraTheme.globalDimens.paddingSmall),
                    style = PuraTheme.typography.body
                )
                // The first step is filled in with the diffuser, the others with the fragrance
                Text(
                    text = if (index == 0) String.format(item, diffuserName) else String.format(
                        item,
                        fragranceName
                    ),
                    style = PuraTheme.typography.body
                )
            }
        }
    }
}

/**
 * Emits its title, description and bullet rows directly into the caller's Column rather than into
 * a container of its own. The description takes fragranceName as its format argument, while the
 * bullet items are shown as they are, without formatting.
 */
@Composable
private fun RoomProfileExperimentOptInLeaveInformation(items: List<String>, fragranceName: String) {
    Text(
        text = stringResource(id = FragranceSetupStrings.room_profile_experiment_opt_in_leave_title),
        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall),
        style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal)
    )
    Text(
        text = stringResource(
            id = FragranceSetupStrings.room_profile_experiment_opt_in_leave_description,
            fragranceName
        ),
        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingNormal),
        style = PuraTheme.typography.body,
    )
    items.forEach { item ->
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The bullet is a separate Text in the Row, so a wrapping item stays indented beside
            // it instead of flowing under it.
            Text(
                text = stringResource(StringIds.bullet_character),
                modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
                style = PuraTheme.typography.bodyLarge
            )
            Text(
                text = item,
                modifier = Modifier
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmall,
                        top = PuraTheme.globalDimens.paddingXsmall
                    ),
                style = PuraTheme.typography.body
            )
        }
    }
}

/**
 * Scrolling body with the header, title, description, steps panel, reminder, leave details and
 * conclusion, in that order. verticalScroll is chained onto the incoming modifier, so the weight
 * from the caller limits the visible height and anything taller scrolls.
 */
@Composable
private fun RoomProfileExperimentOptInInformation(
    modifier: Modifier = Modifier,
    fragranceName: String,
    diffuserName: String,
    backgroundUrl: String,
    vialUrl: String
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header sits outside the padded column, so its images span the full width without
        // horizontal padding.
        RoomProfileExperimentOptInHeader(backgroundUrl = backgroundUrl, vialUrl = vialUrl)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource( id = FragranceSetupStrings.room_profile_experiment_opt_in_title),
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingXlarge),
                style = PuraTheme.typography.bodyXLarge
            )
            // fragranceName fills the description's format argument. This composable runs only for
            // the loaded state.
            Text(
                text = stringResource(
                    id = FragranceSetupStrings.room_profile_experiment_opt_in_description,
                    fragranceName
                ),
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingSmall,
                    bottom = PuraTheme.globalDimens.paddingXlarge
                ),
                style = PuraTheme.typography.body
            )
            // The step strings come from a resource array. The first step is formatted with
            // diffuserName and the rest with fragranceName.
            RoomProfileExperimentOptInHowItWorks(
                items = stringArrayResource(ArrayStrings.room_profile_experiment_opt_in_how_it_works).toList(),
                diffuserName = diffuserName,
                fragranceName = fragranceName
            )
            Text(
                text = stringResource(
                    id = FragranceSetupStrings.room_profile_experiment_opt_in_reminder_title
                ),
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingSmall
                ),
                style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal)
            )
            // The reminder is filled with diffuserName, not with the fragrance.
            Text(
                text = stringResource(
                    id = FragranceSetupStrings.room_profile_experiment_opt_in_reminder_description,
                    diffuserName
                ),
                modifier = Modifier.padding(
                    bottom = PuraTheme.globalDimens.paddingLarge,
                ),
                style = PuraTheme.typography.body
            )
            // The leave items are passed as plain strings and shown as bullets. Only the leave
            // description takes fragranceName.
            RoomProfileExperimentOptInLeaveInformation(
                items = stringArrayResource(ArrayStrings.room_profile_experiment_opt_in_leave).toList(),
                fragranceName = fragranceName
            )
            Text(
                text = stringResource(
                    id = FragranceSetupStrings.room_profile_experiment_opt_in_leave_conclusion
                ),
                modifier = Modifier.padding(
                    top = PuraTheme.globalDimens.paddingLarge,
                ),
                style = PuraTheme.typography.body
            )
            // Trailing space inside the scroll content, so the conclusion can scroll up away from
            // the buttons below.
            Spacer(Modifier.height(PuraTheme.globalDimens.padding80))
        }
    }
}
