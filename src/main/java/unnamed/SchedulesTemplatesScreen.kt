/*
 * Renders the schedule-template picker: a header, then, depending on the view model's collected UI
 * state, either a loading indicator or a scrollable two-column grid of template cards followed by
 * a card for building a custom schedule. SchedulesTemplatesScreen owns the wiring: it reads state
 * from the view model, logs a screen analytics event, routes system back to onBackClick and calls
 * onError when the state turns to Error. It hands the template list and click callbacks down to
 * SchedulesTemplatesGrid, which only renders and reports clicks. getMockScheduleTemplates returns
 * a fixed list of three templates.
 */
package unnamed

import androidx.activity.compose.BackHandler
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
import androidx.compose.material.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.QuickSchedulesScreenEvent
import com.daldevio.base.analytics.ScheduleVariantEvent
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.scheduling.intuitiveschedules.toAnalyticsFlow
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage
import com.skydoves.landscapist.placeholder.placeholder.PlaceholderPlugin

/**
 * Lays out the given templates two per row inside a vertically scrolling column and always appends
 * the custom-schedule card after them. It keeps no state beyond the scroll position and the click
 * debouncer, and reports clicks only through the two callbacks.
 */
@Composable
fun SchedulesTemplatesGrid(
    items: List<ScheduleTemplate>,
    onScheduleTemplateClick: (ScheduleTemplate) -> Unit,
    onBuildCustomScheduleClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One debouncer instance is shared by every template card and the custom card, so all their
    // clicks are launched through the same object rather than through one per card.
    val clickDebouncer = rememberClickDebouncer()

    // Dimensions and the placeholder painter are resolved once here and reused by every card below
    // instead of being looked up inside the loop.
    val padding_small = dimensionResource(R.dimen.padding_small)
    val padding = dimensionResource(R.dimen.padding_normal)
    val icon_size = dimensionResource(IconDimenRes.device_icon_medium)
    val item_height = dimensionResource(SchedulesDimenRes.schedules_templates_item_height)
    // This painter is shown when loading a template image fails; while the image is still loading,
    // LoadingIndicator is shown instead.
    val placeholder = painterResource(ImageResources.image_placeholder)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(padding_small)
            .verticalScroll(rememberScrollState())
    ) {

        // Templates are laid out two per row
        for (index in 0 until items.size step 2) {
            // Each card takes weight 1f, so the cards in a row share its width equally and
            // SpaceBetween leaves no visible gap. A last row with a single template gives that
            // card the whole row width, because it is the row's only weighted child.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row end is capped at items.size, so a last row with one template keeps this
                // subList in bounds. For 3 templates the rows hold items 0–1 and 2.
                // An empty list draws no rows, leaving only the custom-schedule card.
                items.subList(index, minOf(index + 2, items.size)).forEach { scheduleTemplate ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .wrapContentHeight()
                            .padding(padding_small)
                            .clickable {
                                // The lambda captures the template this card was drawn for, so the
                                // callback receives the tapped item.
                                clickDebouncer.launch { onScheduleTemplateClick(scheduleTemplate) }
                            },
                        backgroundColor = MaterialTheme.colorScheme.surface,
                        elevation = 0.dp
                    ) {
                        // Every template card gets the same fixed height from
                        // schedules_templates_item_height, so icon and name must fit inside it and
                        // cards in a row match in height.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(item_height),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The image model is passed as a lambda, so the URL is read when the
                            // image component asks for it. A failed load falls back to the
                            // placeholder plugin, and previewPlaceholder is the painter the
                            // library uses in Compose preview mode.
                            GlideImage(
                                imageModel = { scheduleTemplate.imageUrl },
                                modifier = Modifier.size(icon_size),
                                component = rememberImageComponent {
                                    +PlaceholderPlugin.Failure(placeholder)
                                },
                                imageOptions = ImageOptions(
                                    alignment = Alignment.Center,
                                    contentScale = ContentScale.Fit
                                ),
                                previewPlaceholder = painterResource(ImageResources.image_placeholder),
                                loading = {
                                    LoadingIndicator(modifier = Modifier.fillMaxSize())
                                }
                            )
                            // The name fills the card width so that centred alignment applies
                            // across the whole card under the icon.
                            Text(
                                text = scheduleTemplate.name.value,
                                modifier = Modifier
                                    .padding(padding_small)
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.displaySmall
                            )
                        }
                    }
                }
            }
        }

        // This card sits outside the loop, so it is drawn even when items is empty, spanning the
        // full width below the last row.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(padding_small)
                .clickable {
                    // Uses the same debouncer as the template cards.
                    clickDebouncer.launch { onBuildCustomScheduleClick() }
                },
            backgroundColor = MaterialTheme.colorScheme.surface,
            elevation = 0.dp
        ) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(padding)
            ) {
                Text(
                    text = stringResource(StringResIds.schedules_templates_create_custom_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = padding),
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(padding_small)
                )
                // The column already pads by padding_normal, and each text adds the same
                // horizontal padding again, so the text is inset twice from the card edges.
                Text(
                    text = stringResource(StringResIds.schedules_templates_create_custom_description),
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = padding),
                    style = MaterialTheme.typography.displayLarge
                )
            }
        }

    }
}

/**
 * Stateless header: a top navigation bar whose back button calls onBackClick, followed by the
 * screen title and description, each inset horizontally by padding_normal.
 */
@Composable
fun SchedulesTemplatesHeader(
    onBackClick: () -> Unit
    ) {
    val padding = dimensionResource(R.dimen.padding_normal)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        TopNavigationBar(
            modifier = Modifier.fillMaxWidth(),
            onBackClick = onBackClick
        )

        Text(
            text = stringResource(StringResIds.schedules_templates_title),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = padding),
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(padding)
        )
        Text(
            text = stringResource(StringResIds.schedules_templates_description),
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = padding),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}


/**
 * The default view model comes from viewModel() with SchedulesTemplatesViewModelImpl, so it is
 * scoped to the current ViewModelStoreOwner and outlives recomposition. Any other
 * SchedulesTemplatesViewModel can be passed in its place.
 */
@Composable
fun SchedulesTemplatesScreen(
    onBackClick: () -> Unit,
    onError: () -> Unit,
    onScheduleTemplateClick: (ScheduleTemplate) -> Unit,
    onBuildCustomScheduleClick: () -> Unit,
    viewModel: SchedulesTemplatesViewModel = viewModel<SchedulesTemplatesViewModelImpl>()
) {

    val padding = dimensionResource(R.dimen.padding_normal)

    // Reading state through a delegated property makes each emission recompose this function and
    // re-select a branch in the when below.
    val state by viewModel.state.collectAsState()

    // rememberUpdatedState lets the effect call the latest onError without restarting when the
    // caller passes a new lambda.
    val currentErrorHandler by rememberUpdatedState(onError)
    // Keyed on the state value, the effect restarts on each change and calls the handler once for
    // each change into Error. A new state equal to the current one does not restart it, so onError
    // is not called again.
    LaunchedEffect(state) {
        if (state is SchedulesTemplatesUiState.Error) {
            currentErrorHandler()
        }
    }


    // The event combines the current LocalSchedulingFlow, mapped with toAnalyticsFlow, with a
    // fixed schedule variant, and is logged against the current lifecycle owner.
    AnalyticsScreenLog(
        QuickSchedulesScreenEvent(
            LocalSchedulingFlow.current.toAnalyticsFlow(),
            ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1
        ),
        LocalLifecycleOwner.current
    )
    // System back goes to onBackClick, the same callback the header's back button uses.
    BackHandler { onBackClick() }
    ScreenContainer {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // The header is drawn in every state, including Loading and Error.
            SchedulesTemplatesHeader(onBackClick)

            // Binding state to s lets the Content branch smart-cast and read templates. Error and
            // any other state draw nothing below the header; an error is reported only through the
            // effect above.
            when (val s = state) {
                is SchedulesTemplatesUiState.Loading -> {
                    LoadingIndicator(
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                is SchedulesTemplatesUiState.Content -> {
                    // This gap between the header and the grid appears only when content is shown.
                    Spacer(Modifier.height(padding))
                    SchedulesTemplatesGrid(
                        items = s.templates,
                        onScheduleTemplateClick = onScheduleTemplateClick,
                        onBuildCustomScheduleClick = onBuildCustomScheduleClick
                    )
                }

                else -> Unit
            }
        }
    }
}


/**
 * Returns three templates that differ only in name, image URL and fragrance intensity. All three
 * share the nightlight default light settings, the same start and end time and the same days list.
 */
@Composable
fun getMockScheduleTemplates(): List<ScheduleTemplate> = listOf(
    ScheduleTemplate(
        lightSettings = LightSettings.nightlightDefaults(),
        startTime = TimeOfDay(10, 10),
        endTime = TimeOfDay(10, 10),
        daysOfWeek = listOf(1, 1, 1),
        fragranceIntensity = FragranceIntensity.MEDIUM,
        name = EmojiString("Morning relaxation"),
        imageUrl = "https://cdn.fragrance-app.example/schedules/RelaxingEvening.png"
    ),
    ScheduleTemplate(
        lightSettings = LightSettings.nightlightDefaults(),
        startTime = TimeOfDay(10, 10),
        endTime = TimeOfDay(10, 10),
        daysOfWeek = listOf(1, 1, 1),
        fragranceIntensity = FragranceIntensity.STRONG,
        name = EmojiString("Lunch break"),
        imageUrl = "https://cdn.fragrance-app.example/schedules/AllDayLong.png"
    ),
    ScheduleTemplate(
        lightSettings = LightSettings.nightlightDefaults(),
        startTime = TimeOfDay(10, 10),
        endTime = TimeOfDay(10, 10),
        daysOfWeek = listOf(1, 1, 1),
        fragranceIntensity = FragranceIntensity.SUBTLE,
        name = EmojiString("Night nighty"),
        imageUrl = "https://cdn.fragrance-app.example/schedules/RiseAndShine.png"
    )

)
