/*
 * Renders a dialog that explains how many hours of fragrance runtime fall under each intensity
 * level. The content depends on a remote low fragrance experiment variant.
 * FragranceRuntimeKeyDialog reads that variant and picks the header, the key table and the notes.
 * Under CONTROL, the table comes from thresholds derived from the expected fragrance life and is
 * built by RuntimeLevelAndHoursMap. Under any other variant, RuntimeLevelAndHoursMapExperiment
 * builds it from fixed LowFragranceExperimentConfig ranges. Both tables lay out their lines
 * through FragranceRuntimeKeyDialogRow, and every way of closing the dialog goes to onCloseClick.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.Text

import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.base.utility.LowFragranceExperimentConfig

@Composable
fun FragranceRuntimeKeyDialog(
    diffuserType: DiffuserType,
    onCloseClick: () -> Unit,
    expectedFragranceLife: Int,
) {
    // Recomputed on every recomposition from expectedFragranceLife, but only the CONTROL table
    // below uses it.
    val fragranceLevelThresholds = FragranceLevelThresholds.fromExpectedFragranceLife(expectedFragranceLife)
    // The header depends on the low fragrance experiment variant
    val headerText = stringResource(if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL) {
        R.string.dialog_fragrance_runtime_key_dialog_header
    } else {
        // Every variant other than CONTROL lands here, not only one particular experiment value.
        R.string.dialog_fragrance_runtime_key_dialog_header_experiment
    })
    // A dismissal requested by the dialog box runs the same onCloseClick as the button, so the
    // caller handles both the same way.
    DialogComponents.DialogBoxWithShadow(onDismiss = { onCloseClick() }) {
        Column(
            modifier = Modifier
                .padding(AppTheme.dimens.dialogPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = headerText,
                style = AppTheme.colors.heading,
            )
            Spacer(modifier = Modifier.height(AppTheme.dimens.sectionSpacing))
            // This is the column heading line. Its subtitle takes label style so both headings
            // match, since titleStyle already defaults to label. The level rows below keep the
            // default body style for their hour ranges.
            FragranceRuntimeKeyDialogRow(
                title = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                subtitle = stringResource(R.string.dialog_fragrance_runtime_fragrance_runtime),
                subtitleStyle = AppTheme.colors.label
            )
            // The variant is read again here and at the notes rather than reused from the header
            // decision, so all three choices follow whatever the flag returns on each read.
            if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL) {
                RuntimeLevelAndHoursMap(fragranceLevelThresholds)
            } else {
                RuntimeLevelAndHoursMapExperiment()
            }
            Spacer(modifier = Modifier.height(AppTheme.dimens.sectionSpacing))
            if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL) {
                // In CONTROL, a HOME diffuser gets note one and then note two. Every other type
                // gets only the car form of note one.
                Text(
                    text = stringResource(
                        if (diffuserType == DiffuserType.HOME) {
                            R.string.dialog_fragrance_runtime_note_info_one
                        } else {
                            R.string.dialog_fragrance_runtime_note_info_one_car
                        }
                    ),
                    style = AppTheme.colors.body,
                )
                if (diffuserType == DiffuserType.HOME) {
                    Spacer(modifier = Modifier.height(AppTheme.dimens.noteSpacing))
                    Text(
                        text = stringResource(R.string.dialog_fragrance_runtime_note_info_two),
                        style = AppTheme.colors.body,
                    )
                }
                // CONTROL ends with buttonSpacing before the button, while the experiment branch
                // uses sectionSpacing.
                Spacer(modifier = Modifier.height(AppTheme.dimens.buttonSpacing))
            } else {
                // Here only CAR adds the car note, placed before the experiment note. The CONTROL
                // branch instead shows car text for every type that is not HOME.
                if (diffuserType == DiffuserType.CAR) {
                    Text(
                        text = stringResource(R.string.dialog_fragrance_runtime_note_info_one_car),
                        style = AppTheme.colors.body,
                    )
                }
                Text(
                    text = stringResource(R.string.dialog_fragrance_runtime_note_info_experiment),
                    style = AppTheme.colors.body,
                )
                Spacer(modifier = Modifier.height(AppTheme.dimens.sectionSpacing))
            }
            FilledButton(
                onClick = onCloseClick,
                padding = AppTheme.dimens.buttonPadding
            ) {
                // The button label reuses the CONTROL header string under both variants.
                Text(text = stringResource(R.string.dialog_fragrance_runtime_key_dialog_header))
            }
        }
    }
}

/**
 * Lays out a two-column line: the title on the left and the subtitle right-aligned. Each column
 * gets an equal share of the width, so long text wraps inside its own half instead of pushing the
 * other column.
 */
@Composable
fun FragranceRuntimeKeyDialogRow(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = AppTheme.colors.label,
    subtitleStyle: TextStyle = AppTheme.colors.body,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Both children of the Row have weight 1f, so each takes exactly half of the width.
        Text(
            modifier = Modifier.weight(1f),
            text = title, style = titleStyle
        )
        // The Box fills its weighted half, and CenterEnd pushes the subtitle to the right edge
        // whatever its length.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = subtitle, style = subtitleStyle
            )
        }
    }
}

/**
 * Turns the two thresholds into three level rows, each range passed as the argument of the
 * level_hours format string. For example, medium = 4 and low = 8 give Full "0 - 3", Medium "4 - 7"
 * and Low "8+". Nothing here checks that medium is above 0 or below low; the strings are built
 * as-is.
 */
@Composable
fun RuntimeLevelAndHoursMap(
    fragranceLevelThreshold: FragranceLevelThresholds,
) {
    val minimumFragranceLevel = 0.toString()
    // Each band's upper bound is the next threshold minus one, so adjacent bands share no value.
    val fullFragranceLevel = "${fragranceLevelThreshold.medium-1}"
    val mediumFragranceLevel = fragranceLevelThreshold.medium.toString()
    val lowFragranceLevel = "${fragranceLevelThreshold.low-1}"
    val lowMaxFragranceLevel = fragranceLevelThreshold.low.toString()

    val fullFragranceRange = "$minimumFragranceLevel - $fullFragranceLevel"
    val mediumFragranceRange = "$mediumFragranceLevel - $lowFragranceLevel"
    // The low band has no upper bound: it is the low threshold and everything above it.
    val lowFragranceRange = "$lowMaxFragranceLevel+"

    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            fullFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.fragrance_full_text_color))
    )
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            mediumFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.fragrance_medium_text_color))
    )
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            lowFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.fragrance_low_text_color))
    )
}

/**
 * Builds four rows (full, medium, low, replenish) from constant config ranges. The table does not
 * depend on expectedFragranceLife or on the diffuser type.
 */
@Composable
fun RuntimeLevelAndHoursMapExperiment() {
    val fullFragranceRange = LowFragranceExperimentConfig.asFragranceRange(LowFragranceExperimentConfig.FRAGRANCE_FULL_RANGE)
    val mediumFragranceRange = LowFragranceExperimentConfig.asFragranceRange(LowFragranceExperimentConfig.FRAGRANCE_MEDIUM_RANGE)
    val lowFragranceRange = LowFragranceExperimentConfig.asFragranceRange(LowFragranceExperimentConfig.FRAGRANCE_LOW_RANGE)
    // Unlike the other three ranges, this one does not go through asFragranceRange. It is built
    // here by appending "+" to the result of k(), so it reads as an open-ended band like the
    // CONTROL low row.
    val replenishFragranceRange = "${LowFragranceExperimentConfig.FRAGRANCE_OUT_RANGE.k()}+"

    // The experiment rows take their title colours from the system colour set rather than the
    // fragrance colours used by the CONTROL table.
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full_experiment),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            fullFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.system_success))
    )
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium_experiment),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            mediumFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.system_call_out_dark))
    )
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low_experiment),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            lowFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.system_error_dark))
    )
    // The replenish row is the one experiment row that reuses fragrance_low_text_color from the
    // CONTROL palette.
    FragranceRuntimeKeyDialogRow(
        modifier = Modifier.padding(vertical = AppTheme.dimens.rowSpacing),
        title = stringResource(R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_replenish_experiment),
        subtitle = stringResource(
            R.string.dialog_fragrance_runtime_level_hours,
            replenishFragranceRange
        ),
        titleStyle = AppTheme.colors.label.copy(color = colorResource(R.color.fragrance_low_text_color))
    )
}
