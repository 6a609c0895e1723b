/*
 * Renders a bottom sheet that lists schedule templates from a view model, followed by a fixed
 * entry for creating a custom schedule. The sheet collects the model's UI state. A loading state
 * shows a progress placeholder, and a content state produces one ScheduleTemplateCard per template
 * with its start and end times as the subtitle. An error state calls the caller's onError once per
 * state change. Each card reports taps through a shared callback: a template card passes its
 * template, and the custom entry passes null.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.templates

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder

import com.google.firebase.inappmessaging.display.R
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.getFormatted12HourTime
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesUiState
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl

import com.daldevio.scheduling.R.color as ColorRes
import com.daldevio.scheduling.R.drawable as DrawableRes
import com.daldevio.scheduling.R.string as ScheduleStringIds
import com.daldevio.scheduling.R.string as StringIds

/**
 * Shared card for a template row or the custom entry. The showSubtitle flag picks one of two
 * visual styles and also decides whether the subtitle line is drawn at all.
 */
@Composable
internal fun ScheduleTemplateCard(
    title: String,
    subtitle: String = "",
    iconURL: String,
    onScheduleTemplateClick: () -> Unit,
    showSubtitle: Boolean = true,
) {
    // Taps go through this debouncer so that rapid repeated taps on the card do not call
    // onScheduleTemplateClick several times in a row.
    val debouncer = rememberClickDebouncer()

    // The image request builder below needs an Android context.
    val context = LocalContext.current

    // These five are declared without initial values, and each is assigned exactly once in both
    // branches of the if below. If a branch is added that skips one of them, Kotlin will not
    // compile the file.
    val bodyTextStype: TextStyle
    val imagePainterPlaceHolder: Int
    val paddingDp: Dp
    val iconSpacerDp: Dp
    val iconSizeDp: Dp

    // Cards with a subtitle use the prominent style, the others the compact one
    if (showSubtitle) {
        bodyTextStype =
            PuraTheme.typography.bodySemiBold.copy(
                color = colorResource(ColorRes.schedules_primary_text_color),
                fontWeight = FontWeight.Medium
            )
        // Used both as the loading placeholder and as the error image, so the card shows this
        // drawable until iconURL loads or when it fails to load.
        imagePainterPlaceHolder = R.drawable.image_placeholder
        paddingDp = PuraTheme.globalDimens.paddingNormal
        iconSpacerDp = PuraTheme.globalDimens.padding12
        iconSizeDp = PuraTheme.globalDimens.size40
    } else {
        bodyTextStype =
            PuraTheme.typography.body.copy(
                color = colorResource(ColorRes.schedules_secondary_text_color),
                fontWeight = FontWeight.Normal
            )
        // The compact style uses a local custom-template drawable instead, which is what the
        // custom entry displays.
        imagePainterPlaceHolder = DrawableRes.ic_schedules_custom_template
        paddingDp = PuraTheme.globalDimens.paddingLarge
        iconSpacerDp = PuraTheme.globalDimens.paddingLarge
        iconSizeDp = PuraTheme.globalDimens.smallIcon
    }
    // The painter is remembered per request, and the image crossfades in once the download
    // completes.
    val painter =
        rememberAsyncImagePainter(
            ImageRequest.Builder(context)
                .data(iconURL)
                .error(imagePainterPlaceHolder)
                .placeholder(imagePainterPlaceHolder)
                .crossfade(true)
                .build()
        )
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clickable {
                    debouncer.debounce({
                        onScheduleTemplateClick()
                    })
                },
        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall),
        colors =
            CardDefaults.cardColors(
                containerColor =
                    colorResource(ColorRes.schedules_template_card_background_color)
            ),
        elevation =
            CardDefaults.elevatedCardElevation(
                defaultElevation = 0.dp
            )
    ) {
        Row(
            modifier = Modifier.padding(paddingDp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The content description is passed positionally as the second argument of Image.
            Image(
                painter = painter,
                stringResource(StringIds.cd_global_icon_suffix),
                modifier =
                    Modifier
                        .size(
                            iconSizeDp
                        )
            )
            Spacer(modifier = Modifier.width(iconSpacerDp))
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    style = bodyTextStype
                )
                // The subtitle's style is fixed; only the title's style changes with the flag.
                if (showSubtitle) {
                    Text(
                        text = subtitle,
                        style =
                            PuraTheme.typography.bodySmall.copy(
                                color =
                                    colorResource(
                                        ColorRes.schedules_secondary_text_color
                                    ),
                                fontWeight = FontWeight.Normal
                            )
                    )
                }
            }
        }
    }
}

/**
 * Hosts the template list. onScheduleTemplateClick receives the tapped template, or null when the
 * user picks the custom option. The default model comes from the Compose view model store, so a
 * caller or test can supply its own implementation.
 */
@Composable
fun SchedulesTemplatesBottomSheet(
    onError: () -> Unit,
    onScheduleTemplateClick: (template: ScheduleTemplate?) -> Unit,
    model: SchedulesTemplatesViewModel = viewModel<SchedulesTemplatesViewModelImpl>()
) {
    // Collecting the state makes every new emission recompose the sheet.
    val uiState by model.uiState.collectAsState()
    // The effect below restarts only when uiState changes, so this wrapper keeps it calling the
    // newest onError lambda even if the caller passes a different one after the effect started.
    val currentOnError by rememberUpdatedState(onError)
    // Keyed on the state value, so onError runs when an Error state arrives rather than on every
    // recomposition of the sheet.
    LaunchedEffect(uiState) {
        if (uiState is SchedulesTemplatesUiState.Error) {
            currentOnError()
        }
    }
    // The column scrolls vertically because the number of template cards comes from the model and
    // has no fixed limit.
    Column(
        modifier =
            Modifier
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge
                ).verticalScroll(rememberScrollState())
                .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(
            modifier =
                Modifier
                    .height(PuraTheme.globalDimens.paddingLarge)
        )
        Text(
            text = stringResource(id = ScheduleStringIds.schedules_templates_v2_title),
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            style = PuraTheme.typography.body
        )
        Spacer(
            modifier =
                Modifier
                    .height(PuraTheme.globalDimens.paddingSmall)
        )
        // Only Loading and Content draw anything here. Error and any other state leave this slot
        // empty, while the title and the custom entry below are still shown.
        when (uiState) {
            is SchedulesTemplatesUiState.Loading -> {
                ProgressPlaceholder(
                    modifier = Modifier.fillMaxSize()
                )
            }
            is SchedulesTemplatesUiState.Content -> {
                (uiState as SchedulesTemplatesUiState.Content)
                    .templates
                    .forEach { template ->

                        val startTimeFormatted: String = template.startTime?.let {
                            it.getFormatted12HourTime()
                        } ?: ""
                        val endTimeFormatted: String =template.endTime?.let {
                            it.getFormatted12HourTime()
                        } ?: ""
                        // Template cards keep the default showSubtitle of true, so they use the
                        // prominent style and the remote image.
                        ScheduleTemplateCard(
                            title = template.name.value,
                            subtitle = "$startTimeFormatted - $endTimeFormatted",
                            iconURL = template.imageUrl,
                            onScheduleTemplateClick = {
                                onScheduleTemplateClick(
                                    template
                                )
                            }
                        )
                        Spacer(
                            modifier =
                                Modifier
                                    .height(PuraTheme.globalDimens.paddingSmall)
                        )
                    }
            }
            else -> {}
        }
        Spacer(
            modifier =
                Modifier
                    .height(PuraTheme.globalDimens.paddingLarge)
        )
        Text(
            text = stringResource(id = ScheduleStringIds.schedules_templates_v2_create_custom_title),
            style = PuraTheme.typography.body
        )
        Spacer(
            modifier =
                Modifier
                    .height(PuraTheme.globalDimens.paddingSmall)
        )
        // The custom entry passes null to the click callback, which is how callers tell it apart
        // from a real template. With showSubtitle false it uses the compact style and draws no
        // subtitle line.
        ScheduleTemplateCard(
            title = stringResource(id = ScheduleStringIds.schedules_templates_v2_create_custom_description),
            iconURL = "",
            onScheduleTemplateClick = { onScheduleTemplateClick(null) },
            showSubtitle = false
        )
        // Extra bottom space after the last card.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
    }
}
