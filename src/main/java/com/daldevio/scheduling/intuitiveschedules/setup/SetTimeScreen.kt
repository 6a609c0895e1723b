/*
 * Shows a time-setting panel with an icon, a title, a close button, a wheel time picker, an
 * optional error line and a save button. The selected time and the picker's validation message are
 * held as local Compose state. Both are written only by callbacks from WheelTimePicker. A
 * non-empty message shows the error line, adds it to the layout chain and disables save. Tapping
 * save first logs an analytics event and then hands the current time to onSaveClick.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.SaveScheduleTimeTapped
import com.daldevio.base.analytics.ScreenEvents.SetScheduleTimeScreenEvent
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

import java.time.LocalTime

import com.daldevio.scheduling.R

@Composable
internal fun SetTimeScreen(
    @DrawableRes iconRes: Int,
    title: String,
    time: LocalTime,
    bounds: Pair<LocalTime?, LocalTime?>,
    onCloseClick: () -> Unit,
    onSaveClick: (LocalTime) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    val paddingSmall = dimensionResource(id = R.dimen.padding_small)
    val paddingSmallPlus = dimensionResource(id = R.dimen.padding_small_plus)
    val paddingNormal = dimensionResource(id = R.dimen.padding_normal)
    val paddingLarge = dimensionResource(id = R.dimen.padding_large)
    val paddingXXLarge = dimensionResource(id = R.dimen.padding_xxlarge)

    // Keyed on time, so a new time from the caller replaces any unsaved wheel edits. Otherwise the
    // user's picks survive recomposition.
    var currentTime by remember(time) { mutableStateOf(time) }
    // An empty string means no error. This one value decides whether the error text is visible,
    // whether it joins the chain and whether save is enabled. It is not keyed on time, so it keeps
    // its value until the picker reports again.
    var errorMessage by remember { mutableStateOf("") }

    // animateContentSize smooths the height change when the error row enters or leaves the chain.
    val modifier = Modifier
        .fillMaxWidth()
        .animateContentSize()

    ConstraintLayout(
        modifier = modifier
    ) {
        val (icon, modalTitle, closeButton, picker, errorText, saveButton) = createRefs()

        // The error text only takes part in the vertical chain while it is shown
        val chainElements = mutableListOf(icon, picker)
        if (errorMessage.isNotEmpty()) {
            chainElements.add(errorText)
        }
        chainElements.add(saveButton)
        // The packed style stacks the chain members with no spread and centres the group between
        // the two paddingLarge margins. For example, with no error the chain is icon, picker and
        // saveButton, and with an error it is icon, picker, errorText and saveButton.
        val chain = createVerticalChain(*chainElements.toTypedArray(), chainStyle = ChainStyle.Packed)
        constrain(chain) {
            top.linkTo(parent.top, margin = paddingLarge)
            bottom.linkTo(parent.bottom, margin = paddingLarge)
        }

        val iconSize = dimensionResource(id = R.dimen.set_time_icon_size)
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(icon) {
                    start.linkTo(parent.start, margin = paddingLarge)
                    // The icon is positioned horizontally against the title. Vertically it is
                    // placed only by the chain.
                    end.linkTo(modalTitle.start, margin = paddingSmall)
                    width = Dimension.value(iconSize)
                    height = Dimension.value(iconSize)
                }
        )

        Text(
            modifier = Modifier
                .constrainAs(modalTitle) {
                    // The title hangs off the icon's top and bottom, so it is vertically centred
                    // on the icon. Its width stretches between the icon and the close button.
                    start.linkTo(icon.end)
                    top.linkTo(icon.top)
                    bottom.linkTo(icon.bottom)
                    end.linkTo(closeButton.start, margin = paddingSmall)
                    width = Dimension.fillToConstraints
                },
            text = title,
            style = PuraTheme.typography.headerSmall
        )

        CloseButton(
            modifier = Modifier
                .constrainAs(closeButton) {
                    end.linkTo(parent.end, margin = paddingSmallPlus)
                    // The close button sits outside the chain and is pinned only to the parent's
                    // top and end corner.
                    top.linkTo(parent.top, margin = paddingNormal)
                },
            onClick = onCloseClick
        )

        // This is resolved here because stringResource is composable and cannot be called inside
        // the non-composable semantics lambda below.
        val contentDescription = stringResource(id = R.string.cd_schedule_time_picker)

        // The picker owns validation against bounds, either end of which may be null. It reports
        // results through onValidationErrorChange, and this screen only stores what it receives.
        WheelTimePicker(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(picker) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(
                    top = paddingLarge,
                    bottom = paddingXXLarge
                )
                .semantics {
                   this.contentDescription = contentDescription
                },
            time = currentTime,
            onTimeChanged = { currentTime = it },
            onValidationErrorChange = { errorMessage = it },
            bounds = bounds
        )

        // The error text fades in and out. Its horizontal centring comes from linking it to both
        // parent edges.
        AnimatedVisibility(
            modifier = Modifier
                .constrainAs(errorText) {
                    linkTo(start = parent.start, end = parent.end)
                }
                .padding(horizontal = paddingNormal)
                .padding(bottom = paddingNormal),
            visible = errorMessage.isNotEmpty(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Text(
                text = errorMessage,
                textAlign = TextAlign.Center,
                color = colorResource(id = R.color.list_item_picker_text_error),
                style = PuraTheme.typography.bodySmall
            )
        }

        // The same resolved label is used for the button text and in the analytics event.
        val saveButtonText = stringResource(id = R.string.global_save)
        // The click handler logs the event before calling onSaveClick and passes whatever
        // currentTime holds at tap time.
        FilledButton(
            modifier = Modifier
                .constrainAs(saveButton) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            horizontalPadding = paddingNormal,
            enabled = errorMessage.isEmpty(),
            onClick = {
                logEvent(SaveScheduleTimeTapped(SetScheduleTimeScreenEvent(), saveButtonText))
                onSaveClick(currentTime)
            }
        ) {
            ButtonText(text = saveButtonText)
        }
    }
}

/**
 * The preview's lower bound comes from the current clock, so the preview's input changes with the
 * time of day.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
internal fun SetTimeScreenPreview() {
    PuraTheme {
        SetTimeScreen(
            iconRes = R.drawable.schedule_sunrise_icon,
            title = "Change sunrise time",
            time = LocalTime.of(9, 30),
            onCloseClick = {},
            onSaveClick = {},
            logEvent = {},
            bounds = LocalTime.now() to LocalTime.of(11, 30)
        )
    }
}
