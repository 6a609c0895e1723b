/*
 * Renders the screen where a user picks a schedule template or chooses to build a custom schedule.
 * SchedulesTemplatesScreen collects uiState from a view model and always shows the header. Below
 * it, it shows a progress placeholder while loading, the template grid for content, and nothing
 * for any other state. An Error state is handed to onError from a LaunchedEffect rather than
 * drawn. The grid shows templates as two-column cards with Glide-loaded images, followed by a card
 * for building a custom schedule, and every card click goes through one shared debouncer.
 */
package com.daldevio.scheduling.intuitiveschedules.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.inappmessaging.display.R
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.QuickSchedulesScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleCreationStartScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.analytics.isOnboarding
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getSystemBarsPadding
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.toAnalyticsFlow
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage
import com.skydoves.landscapist.placeholder.placeholder.PlaceholderPlugin
import androidx.activity.compose.BackHandler
import com.daldevio.scheduling.R.dimen as DimenRes
import com.daldevio.scheduling.R.dimen as IconDimenRes
import unnamed.LocalSchedulingFlow
import com.daldevio.scheduling.R.dimen as ScheduleDimenRes
import com.daldevio.scheduling.R.string as ScheduleStringIds

/**
 * Stacks the top navigation bar, the title and the description, with the two texts separated by a
 * spacer as tall as their horizontal inset.
 */
@Composable
fun SchedulesTemplatesHeader(
    onBackClick: () -> Unit
) {
    // The same dimension sets the horizontal text inset and the spacer height, so changing it
    // moves both.
    val paddingNormal = dimensionResource(DimenRes.padding_normal)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            modifier = Modifier.fillMaxWidth(),
            onBackClick = onBackClick,
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = paddingNormal),
            text = stringResource(id = ScheduleStringIds.schedules_templates_title),
            style = PuraTheme.typography.headerSmall
        )

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(paddingNormal)
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = paddingNormal),
            text = stringResource(id = ScheduleStringIds.schedules_templates_description),
            style = PuraTheme.typography.body
        )
    }
}

/**
 * The whole column scrolls as one, including the custom-schedule card after the last template row,
 * and the caller's modifier is applied to that outer column before its own modifiers.
 */
@Composable
fun SchedulesTemplatesGrid(
    items: List<ScheduleTemplate>,
    onScheduleTemplateClick: (ScheduleTemplate) -> Unit,
    onBuildCustomScheduleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One debouncer instance is shared by every template card and the custom-schedule card, so all
    // their clicks pass through the same debounce call.
    val debouncer = rememberClickDebouncer()
    val paddingSmall = dimensionResource(DimenRes.padding_small)
    val paddingNormal = dimensionResource(DimenRes.padding_normal)
    // DimenRes, IconDimenRes and ScheduleDimenRes are all aliases of the same scheduling R.dimen,
    // so these lookups all come from one resource class.
    val iconSize = dimensionResource(IconDimenRes.device_icon_medium)
    val itemHeight = dimensionResource(ScheduleDimenRes.schedules_templates_item_height)
    // Rows start at every even index up to lastIndex. With 3 items, lastIndex is 2, so index is 0
    // and 2, giving rows [0, 1] and [2]. An empty list gives lastIndex -1, so no rows are
    // drawn.
    val lastIndex = items.size - 1
    // The painter is resolved once per composition and reused as the loading placeholder for every
    // card's image.
    val placeholder = painterResource(R.drawable.image_placeholder)

    // Padding is applied before verticalScroll, so the padding stays outside the scrolling region
    // and the content scrolls inside the inset area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(paddingSmall)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Templates are laid out in rows of two
        for (index in 0..lastIndex step 2) {
            // Each card takes weight 1f, so two cards split the row evenly, while a lone card in
            // the last row fills the whole width. With three templates, the third card spans the
            // full row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row end is capped at size, so a last row with one template keeps
                // subList in bounds.
                for (template in items.subList(index, minOf(index + 2, items.size))) {
                    // Elevation is zero, so a card stands out from the screen only by its
                    // container color. Because padding comes before clickable, taps on the gap
                    // around a card don't count as a click.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .wrapContentHeight()
                            .padding(paddingSmall)
                            .clickable {
                                // The lambda captures this iteration's template, so each card
                                // reports its own template, not the last one in the loop.
                                debouncer.debounce { onScheduleTemplateClick(template) }
                            },
                        colors = CardColors(
                            containerColor = PuraTheme.colors.backgroundSecondary,
                            contentColor = PuraTheme.colors.backgroundSecondary,
                            disabledContainerColor = PuraTheme.colors.backgroundSecondary,
                            disabledContentColor = PuraTheme.colors.backgroundSecondary
                        ),
                        elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.dp)
                    ) {
                        // The fixed itemHeight keeps every card the same height whatever the name
                        // length, with the image and name centered inside it.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(itemHeight),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The image is sized to the medium device icon and fitted without
                            // cropping. The loading slot shows a progress placeholder while the
                            // URL loads, and previewPlaceholder supplies an image for IDE
                            // previews, where no network load happens.
                            GlideImage(
                                imageModel = { template.imageUrl },
                                modifier = Modifier.size(iconSize),
                                component = rememberImageComponent {
                                    +PlaceholderPlugin.Loading(placeholder)
                                },
                                imageOptions = ImageOptions(
                                    alignment = Alignment.Center,
                                    contentScale = ContentScale.Fit
                                ),
                                previewPlaceholder = painterResource(R.drawable.image_placeholder),
                                loading = {
                                    ProgressPlaceholder(modifier = Modifier.fillMaxSize())
                                }
                            )

                            // The name is taken from the EmojiString value and centered under the
                            // image, padded on all sides.
                            Text(
                                modifier = Modifier
                                    .padding(paddingSmall)
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                text = template.name.value,
                                textAlign = TextAlign.Center,
                                style = PuraTheme.typography.bodySmallSemiBold
                            )
                        }
                    }
                }
            }
        }

        // This card is drawn after the template loop, so it appears even when the list is empty
        // and no template rows exist.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(paddingSmall)
                .clickable {
                    debouncer.debounce { onBuildCustomScheduleClick() }
                },
            colors = CardColors(
                containerColor = PuraTheme.colors.backgroundSecondary,
                contentColor = PuraTheme.colors.backgroundSecondary,
                disabledContainerColor = PuraTheme.colors.backgroundSecondary,
                disabledContentColor = PuraTheme.colors.backgroundSecondary
            ),
            elevation = CardDefaults.elevatedCardElevation(defaultElevation = 0.dp)
        ) {
            // The column and the texts below each add paddingNormal, so the texts sit inset by
            // twice that value from the card's left and right edges.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(paddingNormal),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = paddingNormal),
                    text = stringResource(id = ScheduleStringIds.schedules_templates_create_custom_title),
                    style = PuraTheme.typography.titleSemiBold
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(paddingSmall)
                )

                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = paddingNormal),
                    text = stringResource(id = ScheduleStringIds.schedules_templates_create_custom_description),
                    style = PuraTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Unless a model is passed in, it is obtained with viewModel() for SchedulesTemplatesViewModelImpl
 * from the current view model store owner, and the preview passes its own implementation instead.
 */
@Composable
fun SchedulesTemplatesScreen(
    onBackClick: () -> Unit,
    onError: () -> Unit,
    onScheduleTemplateClick: (ScheduleTemplate) -> Unit,
    onBuildCustomScheduleClick: () -> Unit,
    model: SchedulesTemplatesViewModel = viewModel<SchedulesTemplatesViewModelImpl>()
) {
    val paddingNormal = dimensionResource(DimenRes.padding_normal)

    // Each new uiState value triggers recomposition, which drives both the effect and the when
    // branch below.
    val uiState by model.uiState.collectAsState()

    // Holding onError in updated state lets the effect call the latest callback without restarting
    // when the caller passes a new lambda.
    val currentOnError by rememberUpdatedState(onError)

    // Keyed on uiState, the effect reruns only when the state value changes, so onError is called
    // once per distinct Error value, not on every recomposition.
    LaunchedEffect(uiState) {
        if (uiState is SchedulesTemplatesUiState.Error) {
            currentOnError()
        }
    }

    // The onboarding flow logs a schedule-creation-start event, while any other flow logs a
    // quick-schedules event carrying the flow and the intuitive-schedules variant.
    val analyticsScreenEvent: DefaultScreenViewedEvent =
        if (LocalSchedulingFlow.current.toAnalyticsFlow().isOnboarding) {
            ScheduleCreationStartScreenEvent()
        } else {
            QuickSchedulesScreenEvent(
                LocalSchedulingFlow.current.toAnalyticsFlow(),
                ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            )
        }

    // The event is given the current lifecycle owner, and when it is sent is left to
    // AnalyticsScreenLog.
    AnalyticsScreenLog(
        analyticsScreenEvent,
        LocalLifecycleOwner.current,
    )

    // The system back press goes to the same onBackClick as the top bar's arrow, so both paths
    // leave the screen the same way.
    BackHandler {
        onBackClick()
    }

    // Background is applied before the system bars padding, so the color also fills the area
    // behind the bars while the content is inset.
    PuraTheme {
        Column (
            modifier = Modifier
                .background(PuraTheme.colors.background)
                .padding(getSystemBarsPadding())
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            SchedulesTemplatesHeader(
                onBackClick = onBackClick
            )

            // Error and any state other than Loading or Content fall to the else branch, leaving
            // only the header on screen, since the error is handled by the effect above.
            when (uiState) {
                is SchedulesTemplatesUiState.Loading -> {
                    ProgressPlaceholder(modifier = Modifier.fillMaxSize())
                }
                is SchedulesTemplatesUiState.Content -> {
                    // An explicit cast is needed because uiState is a delegated property, so
                    // Kotlin cannot smart-cast it after the is check.
                    val content = uiState as SchedulesTemplatesUiState.Content

                    // The gap between header and grid exists only in the content state, not under
                    // the loading placeholder.
                    Spacer(modifier = Modifier.height(paddingNormal))

                    SchedulesTemplatesGrid(
                        items = content.templates,
                        onScheduleTemplateClick = onScheduleTemplateClick,
                        onBuildCustomScheduleClick = onBuildCustomScheduleClick
                    )
                }
                else -> {
                    // do nothing
                }
            }


        }
    }

}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
/**
 * Shows the header alone on a white background with a no-op back action.
 */
@Composable
fun HeaderPreview() {
    PuraTheme {
        SchedulesTemplatesHeader(
            onBackClick = { }
        )
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
/**
 * Renders the grid with the three mock templates, which produce one full row and one single-card
 * row.
 */
@Composable
fun GridListPreview() {
    PuraTheme {
        SchedulesTemplatesGrid(
            items = getMockScheduleTemplates(),
            onScheduleTemplateClick = { },
            onBuildCustomScheduleClick = { }
        )
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
/**
 * Runs the full screen against the preview view model, so the shown state depends on that
 * implementation.
 */
@Composable
fun SchedulesTemplatesScreenPreview() {
    PuraTheme {
        SchedulesTemplatesScreen(
            onBackClick = { },
            onScheduleTemplateClick = { },
            onError = { },
            model = viewModel<PreviewSchedulesTemplateViewModelImpl>(),
            onBuildCustomScheduleClick = { },
        )
    }
}

/**
 * The three mock entries share light settings, times and the day list, and differ only in
 * intensity, name and image URL, which is enough to exercise the grid layout.
 */
@Composable
private fun getMockScheduleTemplates(): List<ScheduleTemplate> = listOf(
    ScheduleTemplate(
        DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        DeviceScheduleTimeEntity(10, 10),
        DeviceScheduleTimeEntity(10, 10),
        listOf(1, 1, 1),
        FragranceIntensity.MEDIUM,
        EmojiString("Morning relaxation"),
        "https://cdn.diffuser.example/schedules/RelaxingEvening.png"
    ),
    ScheduleTemplate(
        DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        DeviceScheduleTimeEntity(10, 10),
        DeviceScheduleTimeEntity(10, 10),
        listOf(1, 1, 1),
        FragranceIntensity.STRONG,
        EmojiString("Lunch break"),
        "https://cdn.diffuser.example/schedules/AllDayLong.png"
    ),
    ScheduleTemplate(
        DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        DeviceScheduleTimeEntity(10, 10),
        DeviceScheduleTimeEntity(10, 10),
        listOf(1, 1, 1),
        FragranceIntensity.SUBTLE,
        EmojiString("Night nighty"),
        "https://cdn.diffuser.example/schedules/RiseAndShine.png"
    )
)
