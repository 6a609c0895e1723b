/*
 * Lays out a full-size screen for choosing a time: an icon and title row with a close button, a
 * time picker, an optional error line and a save button. The picker edits a local copy of the
 * incoming time and writes any error message into a second state value. While that message is
 * non-empty it fades in under the picker and the save button is disabled. Closing calls
 * onCloseClick directly, and saving hands the locally edited time to onSaveClick.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import java.time.LocalTime
import kotlin.Pair

@Composable
fun SetTimeScreen(
    iconId: Int,
    title: String,
    time: LocalTime,
    bounds: Pair<LocalTime, LocalTime>,
    onCloseClick: () -> Unit,
    onSaveClick: (time: LocalTime) -> Unit
) {
    // These dimensions are resolved here because dimensionResource is composable and cannot be
    // called inside the constrainAs and constrain lambdas that use them.
    val paddingSmall = dimensionResource(id = R.dimen.padding_small)
    val paddingSmallPlus = dimensionResource(id = R.dimen.padding_small_plus)
    val paddingNormal = dimensionResource(id = R.dimen.padding_normal)
    val paddingLarge = dimensionResource(id = R.dimen.padding_large)
    val paddingXxLarge = dimensionResource(id = R.dimen.padding_xxlarge)
    // Keyed on time, so the local edit is discarded and restarted whenever the caller passes a
    // different time; until then, picker changes only update this copy.
    var securelyTime by remember(time) { mutableStateOf(time) }
    // Error message reported by the picker; the save button is disabled while it is set
    var category by remember { mutableStateOf("") }
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().animateContentSize()
    ) {
        // One reference for each of the six children constrained below.
        val (icon, titleText, closeButton, timePicker, errorText, saveButton) = createRefs()
        // Packs the icon, picker, error text and save button together and centres the group
        // vertically between the margins set below; the title and close button are not part of the
        // chain.
        val chain = createVerticalChain(icon, timePicker, errorText, saveButton, chainStyle = ChainStyle.Packed)
        constrain(chain) {
            top.linkTo(parent.top, margin = paddingLarge)
            bottom.linkTo(parent.bottom, margin = paddingLarge)
        }
        val iconSize = dimensionResource(id = R.dimen.set_time_icon_size)
        Image(
            painter = painterResource(id = iconId),
            contentDescription = "",
            modifier = Modifier.constrainAs(icon) {
                start.linkTo(parent.start, margin = paddingLarge)
                // Icon and title link to each other, so the pair spans from the parent start to
                // the close button, and fillToConstraints gives the title whatever width is left.
                end.linkTo(titleText.start, margin = paddingSmall)
                width = Dimension.value(iconSize)
                height = Dimension.value(iconSize)
            }
        )
        Text(
            text = title,
            modifier = Modifier.constrainAs(titleText) {
                start.linkTo(icon.end)
                // Tying top and bottom to the icon centres the title vertically on it.
                top.linkTo(icon.top)
                bottom.linkTo(icon.bottom)
                end.linkTo(closeButton.start, margin = paddingSmall)
                width = Dimension.fillToConstraints
            },
            style = MaterialTheme.typography.subtitle2
        )
        CloseButton(
            onCloseClick,
            Modifier.constrainAs(closeButton) {
                end.linkTo(parent.end, margin = paddingSmallPlus)
                // Pinned to the parent top, independent of the vertical chain.
                top.linkTo(parent.top, margin = paddingNormal)
            }
        )
        // Read outside the semantics block, which is not composable.
        val pickerDescription = stringResource(R.string.cd_schedule_time_picker)
        // The picker edits securelyTime, its error callback fills category, and bounds are passed
        // through unchanged.
        ScheduleTimePicker(
            securelyTime,
            { newTime -> securelyTime = newTime },
            { message -> category = message },
            bounds,
            Modifier
                .constrainAs(timePicker) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(top = paddingLarge, bottom = paddingXxLarge)
                .semantics { contentDescription = pickerDescription }
        )
        // Shown only while category is non-empty; the fade and the layout's animateContentSize
        // smooth the size change when the message appears or clears.
        AnimatedVisibility(
            visible = category.length > 0,
            modifier = Modifier
                .constrainAs(errorText) {
                    linkTo(start = parent.start, end = parent.end)
                }
                .padding(horizontal = paddingNormal)
                .padding(bottom = paddingNormal),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Text(
                text = category,
                color = colorResource(id = R.color.list_item_picker_text_error),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.caption
            )
        }
        // Enabled exactly when category is empty, the opposite of the error text's visibility.
        PrimaryButton(
            onClick = { onSaveClick(securelyTime) },
            modifier = Modifier.constrainAs(saveButton) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            horizontalPadding = paddingNormal,
            enabled = category.length == 0
        ) {
            Text(text = stringResource(R.string.save))
        }
    }
}
