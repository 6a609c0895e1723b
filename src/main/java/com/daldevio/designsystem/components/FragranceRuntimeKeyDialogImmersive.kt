/*
 * Shows a dialog that maps fragrance levels (full, medium, low) to runtime hour ranges for a
 * diffuser. FragranceRuntimeKeyDialogImmersive stacks a header, a column-heading row, the three
 * level rows from RuntimeLevelAndHoursMapImmersive, one or two notes and a close button. Both
 * dismissing the dialog and pressing the button call onCloseClick. The two inputs work
 * independently: diffuserType picks the note texts, while diffuserModel alone decides the hour
 * ranges. Every row is drawn by the private two-column FragranceRuntimeKeyDialogRow.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.carHourThresholds
import com.daldevio.base.utility.homeHourThresholds
import com.daldevio.base.utility.isCarModel
import com.daldevio.base.utility.isHomeModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Composable
fun FragranceRuntimeKeyDialogImmersive(
    diffuserType: DiffuserType,
    diffuserModel: DiffuserModel,
    onCloseClick: () -> Unit
) {
    PuraDialogBoxWithShadow(
        onDismissRequest = onCloseClick
    ) {
        Column(
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.dialog_fragrance_runtime_key_dialog_header),
                style = PuraTheme.typography.bodyLarge
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            // This reuses the level-row layout as a column heading, so it lines up with the rows
            // below. Overriding valueStyle to semi-bold makes both heading cells bold, since the
            // label is already semi-bold by default.
            FragranceRuntimeKeyDialogRow(
                label = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                value = stringResource(R.string.dialog_fragrance_runtime_fragrance_runtime),
                valueStyle = PuraTheme.typography.bodySmallSemiBold
            )

            RuntimeLevelAndHoursMapImmersive(diffuserModel)

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            Text(
                text = if (diffuserType == DiffuserType.HOME) {
                    stringResource(R.string.dialog_fragrance_runtime_note_info_one)
                } else {
                    stringResource(R.string.dialog_fragrance_runtime_note_info_one_car)
                },
                style = PuraTheme.typography.bodySmall
            )

            // The second note and the spacer above it appear only for HOME, so other types end
            // with the first note and then the large gap.
            if (diffuserType == DiffuserType.HOME) {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXsmall))

                Text(
                    text = stringResource(R.string.dialog_fragrance_runtime_note_info_two),
                    style = PuraTheme.typography.bodySmall
                )
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))

            // The button shares onCloseClick with onDismissRequest, so a tap outside the dialog
            // and a button press behave the same way.
            FilledButton(
                onClick = onCloseClick,
                horizontalPadding = PuraTheme.globalDimens.paddingNone
            ) {
                Text(text = stringResource(R.string.dialog_fragrance_runtime_close))
            }
        }
    }
}

/**
 * Shows the HOME layout with PURA_4, so the preview displays the home-style boundaries.
 */
@Preview
@Composable
fun FragranceRuntimeKeyDialogImmersivePreview() {
    PuraTheme {
        FragranceRuntimeKeyDialogImmersive(
            diffuserModel = DiffuserModel.PURA_4,
            diffuserType = DiffuserType.HOME,
            onCloseClick = {}
        )
    }
}

/**
 * Lays out a label beside a value, each weighted 1f, so each side takes half the row width
 * whatever its text length. The value is right-aligned within its half. The caller's modifier is
 * applied before fillMaxWidth.
 */
@Composable
private fun FragranceRuntimeKeyDialogRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    labelStyle: TextStyle = PuraTheme.typography.bodySmallSemiBold,
    valueStyle: TextStyle = PuraTheme.typography.bodySmall
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = labelStyle
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = value,
                style = valueStyle
            )
        }
    }
}

@Composable
fun RuntimeLevelAndHoursMapImmersive(
    diffuserModel: DiffuserModel
) {
    // The thresholds may be null. Car thresholds are used only when isCarModel() is true; every
    // other model takes the home thresholds.
    val thresholds = if (diffuserModel.isCarModel()) diffuserModel.carHourThresholds() else diffuserModel.homeHourThresholds()
    // When the thresholds are null, these fallbacks apply: full 72, half 146, low 72.
    val fullMax = thresholds?.fullMax ?: 72
    val halfMax = thresholds?.halfMax ?: 146
    val lowMax = thresholds?.lowMax ?: 72

    // Home models use inclusive upper bounds; for example, fullMax 72 and halfMax 146 give "0 -
    // 72", "73 - 146" and "147+". Other models end each range one below the next start; for
    // example, fullMax 24 and lowMax 48 give "0 - 23", "24 - 47" and "48+". In that branch halfMax
    // is not read.
    val fullRange = "0 - ${if (diffuserModel.isHomeModel()) fullMax else (fullMax - 1)}"
    val mediumRange = (if (diffuserModel.isHomeModel()) (fullMax + 1).toString() else fullMax.toString()) + " - ${if (diffuserModel.isHomeModel()) halfMax else (lowMax - 1)}"
    // The low level has no upper bound, so it shows only a start value followed by "+".
    val lowRange = (if (diffuserModel.isHomeModel()) (halfMax + 1).toString() else lowMax.toString()) + "+"

    // Each level row passes its range string as the argument to the shared level_hours format
    // string. Only the label colour differs between the three rows.
    FragranceRuntimeKeyDialogRow(
        label = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full),
        value = stringResource(R.string.dialog_fragrance_runtime_level_hours, fullRange),
        modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingSmall),
        labelStyle = PuraTheme.typography.bodySmallSemiBold.copy(
            color = colorResource(R.color.fragrance_full_text_color)
        )
    )

    FragranceRuntimeKeyDialogRow(
        label = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium),
        value = stringResource(R.string.dialog_fragrance_runtime_level_hours, mediumRange),
        modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingSmall),
        labelStyle = PuraTheme.typography.bodySmallSemiBold.copy(
            color = colorResource(R.color.fragrance_medium_text_color)
        )
    )

    FragranceRuntimeKeyDialogRow(
        label = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low),
        value = stringResource(R.string.dialog_fragrance_runtime_level_hours, lowRange),
        modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingSmall),
        labelStyle = PuraTheme.typography.bodySmallSemiBold.copy(
            color = colorResource(R.color.fragrance_low_text_color)
        )
    )
}
