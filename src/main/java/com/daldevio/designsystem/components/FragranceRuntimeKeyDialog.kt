/*
 * Shows a modal key that maps fragrance intensity labels to hour ranges of runtime for a diffuser.
 * The dialog derives thresholds from the expected fragrance life and then picks one of two tables.
 * CAR diffusers get a three-row table built from those thresholds. Every other type gets a
 * four-row table built from ranges held in LowFragranceExperimentConfig. Both tables, and the
 * header row, are drawn by one private two-column row composable, and dismissing the dialog or
 * pressing its button both call the same onCloseClick.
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

import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.base.utility.LowFragranceExperimentConfig
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun FragranceRuntimeKeyDialog(
    diffuserType: DiffuserType,
    onCloseClick: () -> Unit,
    expectedFragranceLife: Int
) {
    // Computed on every composition, but only the CAR branch below reads it.
    val fragranceLevelThresholds = FragranceLevelThresholds.fromExpectedFragranceLife(expectedFragranceLife)
    // Wrapping onCloseClick here means a dismiss request and the OK button share one closing path,
    // so the caller owns the visibility state.
    PuraDialogBoxWithShadow(
        onDismissRequest = { onCloseClick() },
        content = {
            Column(
                modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.dialog_fragrance_runtime_key_dialog_header),
                    style = PuraTheme.typography.bodyLarge
                )
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
                // Column headings: the left side keeps its semibold default and the right side is
                // set to semibold too, so both headings are bold while the value rows below use
                // regular text on the right.
                FragranceRuntimeKeyDialogRow(
                    left = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                    right = stringResource(R.string.dialog_fragrance_runtime_fragrance_runtime),
                    rightStyle = PuraTheme.typography.bodySmallSemiBold
                )
                // The checks here and on the notes test different values: a type that is neither
                // CAR nor HOME gets the experiment table together with the car note, and no second
                // note.
                if (diffuserType == DiffuserType.CAR) RuntimeLevelAndHoursMap(fragranceLevelThresholds)
                else RuntimeLevelAndHoursMapExperiment()
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
                Text(
                    text = stringResource(if (diffuserType == DiffuserType.HOME) R.string.dialog_fragrance_runtime_note_info_one else R.string.dialog_fragrance_runtime_note_info_one_car),
                    style = PuraTheme.typography.bodySmall
                )
                // The second note and its extra-small spacer appear only for HOME.
                if (diffuserType == DiffuserType.HOME) {
                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingXsmall))
                    Text(
                        text = stringResource(R.string.dialog_fragrance_runtime_note_info_two),
                        style = PuraTheme.typography.bodySmall
                    )
                }
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingXlarge))
                FilledButton(
                    onClick = onCloseClick,
                    horizontalPadding = PuraTheme.globalDimens.paddingNone
                ) {
                    // Uses the platform's android.R.string.ok rather than an app string.
                    Text(text = stringResource(android.R.string.ok))
                }
            }
        }
    )
}

@Composable
@Preview
fun FragranceRuntimeKeyDialogPreview() {
    PuraTheme {
        // HOME selects the experiment table and both notes, so expectedFragranceLife here only
        // feeds thresholds that this preview never shows.
        FragranceRuntimeKeyDialog(diffuserType = DiffuserType.HOME, onCloseClick = {}, expectedFragranceLife = 100)
    }
}

/**
 * Splits the width into two equal halves: the label starts at the left and the value is pushed to
 * the right edge. Callers pass leftStyle to color each intensity label.
 */
@Composable
private fun FragranceRuntimeKeyDialogRow(
    left: String,
    right: String,
    modifier: Modifier = Modifier,
    leftStyle: TextStyle = PuraTheme.typography.bodySmallSemiBold,
    rightStyle: TextStyle = PuraTheme.typography.bodySmall
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Both children take weight 1f, so a long label wraps inside its half instead of pushing
        // the value off the row.
        Text(
            modifier = Modifier.weight(1f),
            text = left,
            style = leftStyle
        )
        // Aligns the value text to the end of the row
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = right,
                style = rightStyle
            )
        }
    }
}

/**
 * Turns the medium and low thresholds into three contiguous, inclusive hour ranges, each ending
 * one hour before the next threshold starts.
 */
@Composable
fun RuntimeLevelAndHoursMap(fragranceLevelThreshold: FragranceLevelThresholds) {
    // Example: medium 40 and low 80 give "0 - 39", "40 - 79" and "80+". If low equals medium, the
    // medium text reads backwards, for example "40 - 39".
    val fullRange = "0 - ${fragranceLevelThreshold.medium - 1}"
    val mediumRange = "${fragranceLevelThreshold.medium} - ${fragranceLevelThreshold.low - 1}"
    val lowRange = "${fragranceLevelThreshold.low}+"

    // Each range string is the format argument of dialog_fragrance_runtime_level_hours. The three
    // rows differ only in their label and color resource.
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, fullRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.fragrance_full_text_color))
    )
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, mediumRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.fragrance_medium_text_color))
    )
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, lowRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.fragrance_low_text_color))
    )
}

/**
 * Takes no thresholds: the full, medium and low ranges come from LowFragranceExperimentConfig and
 * pass through asFragranceRange. A fourth replenish row is open-ended.
 */
@Composable
fun RuntimeLevelAndHoursMapExperiment() {
    // run makes the config the receiver, so its range constants resolve without qualification
    // inside the lambda.
    val fullRange = LowFragranceExperimentConfig.run { FRAGRANCE_FULL_RANGE.asFragranceRange() }
    val mediumRange = LowFragranceExperimentConfig.run { FRAGRANCE_MEDIUM_RANGE.asFragranceRange() }
    val lowRange = LowFragranceExperimentConfig.run { FRAGRANCE_LOW_RANGE.asFragranceRange() }
    // Only the lower bound of the out range is shown, followed by "+". Any upper bound it has does
    // not appear.
    val outRange = "${LowFragranceExperimentConfig.FRAGRANCE_OUT_RANGE.first}+"

    // This table colors its labels with the system success, call-out and error palette. The
    // replenish row reuses fragrance_low_text_color from the CAR table.
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full_experiment),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, fullRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.system_success))
    )
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium_experiment),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, mediumRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.system_call_out_dark))
    )
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low_experiment),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, lowRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.system_error_dark))
    )
    // Same level_hours format as the other rows, fed the open-ended outRange string.
    FragranceRuntimeKeyDialogRow(
        left = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_replenish_experiment),
        right = stringResource(R.string.dialog_fragrance_runtime_level_hours, outRange),
        modifier = Modifier
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        leftStyle = PuraTheme.typography.bodySmallSemiBold.copy(color = colorResource(R.color.fragrance_low_text_color))
    )
}
