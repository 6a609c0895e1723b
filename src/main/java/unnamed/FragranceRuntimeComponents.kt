/*
 * Builds the bottom sheet that reports how much fragrance is left in a diffuser and offers swap
 * and "no longer smell" actions. FragranceRuntimeBottomSheet reads the remote low-fragrance
 * experiment variant through three helper functions to pick the header, the call-to-action text,
 * and the remaining-level label with its color. It then lays out a header row, a rounded card of
 * label/value rows, and two buttons. The remaining level is derived from the current runtime in
 * seconds: the control variant buckets whole hours against thresholds built from the expected
 * fragrance life, while any other variant compares seconds with the upper ends of fixed hour
 * ranges.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.base.entities.FragranceLevelThresholds
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.LowFragranceExperiment
import com.daldevio.base.utility.LowFragranceExperimentConfig
import kotlin.Pair
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Stateless: every shown value comes from fragranceRuntimeData and expectedFragranceLife, and
 * every click is forwarded to a callback, so the caller owns dismissal and navigation. The
 * currentRuntime field is treated as seconds throughout.
 */
@Composable
fun FragranceRuntimeBottomSheet(
    onMoreInfoClick: () -> Unit,
    onSwapFragranceClick: () -> Unit,
    onNoLongerSmellClick: () -> Unit,
    fragranceRuntimeData: FragranceRuntimeData,
    expectedFragranceLife: Int,
    modifier: Modifier = Modifier
) {
    val headerText = getFragranceRuntimeHeader()
    // The label and color come from the same runtime, and the color is applied only to the
    // remaining-level value, never to the other rows.
    val (fragranceRemaining, lowerRemainingColor) =
        getFragranceRuntimeTextAndColor(
            expectedFragranceLife, fragranceRuntimeData.currentRuntime
        )
    val ctaText = getFragranceRuntimeCTAText()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppTheme.colors.background)
            .padding(horizontal = AppTheme.dimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = AppTheme.dimens.paddingSmall)
                .padding(top = AppTheme.dimens.headerTopPadding)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = headerText,
                style = AppTheme.typography.title,
            )

            IconButton(
                onClick = onMoreInfoClick,
                modifier = Modifier.size(AppTheme.dimens.paddingExtraLarge),
            ) {
                Icon(imageVector = Icons.Outlined.Info, contentDescription = null)
            }
        }

        Spacer(Modifier.height(AppTheme.dimens.paddingMedium))

        Column(
            modifier = Modifier
                .background(
                    colorResource(R.color.bg_splash_screen),
                    RoundedCornerShape(AppTheme.dimens.cornerRadius)
                )
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimens.paddingLarge)
                .padding(vertical = AppTheme.dimens.cardPadding)
        ) {
            // Only the GAUGE variant shows the gauge; CONTROL and every other variant fall to the
            // plain row. The gauge gets whole hours, truncated, so 7199 seconds becomes 1.
            if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.GAUGE) {
                FragranceRuntimeInfoGaugeRow(
                    label = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                    value = fragranceRemaining,
                    modifier = Modifier.weight(1f),
                    valueStyle = AppTheme.typography.label.copy(color = lowerRemainingColor),
                    runtimeHours = fragranceRuntimeData.currentRuntime
                        .toDuration(DurationUnit.SECONDS).inWholeHours
                )
            } else {
                FragranceRuntimeInfoRow(
                    label = stringResource(R.string.dialog_fragrance_runtime_fragrance_remaining),
                    value = fragranceRemaining,
                    modifier = Modifier.weight(1f),
                    valueStyle = AppTheme.typography.label.copy(color = lowerRemainingColor)
                )
            }

            Spacer(Modifier.height(AppTheme.dimens.paddingMedium))

            // Hours and minutes are narrowed to Int before being passed in, and
            // forFragranceRuntime is set to true for this runtime row.
            val runtimeText = FragranceRuntimeTimeText(
                hours = fragranceRuntimeData.runtimeHours.toInt(),
                minutes = fragranceRuntimeData.runtimeMinutes.toInt(),
                forFragranceRuntime = true,
            )

            FragranceRuntimeInfoRow(
                stringResource(R.string.dialog_fragrance_runtime_fragrance_runtime),
                runtimeText
            )

            Spacer(Modifier.height(AppTheme.dimens.paddingMedium))

            FragranceRuntimeInfoRow(
                stringResource(R.string.dialog_fragrance_runtime_fragrance_intensity),
                fragranceRuntimeData.currentIntensityName
            )
            // Car diffusers skip the days-since-refill row together with its spacer, so the card
            // has three rows for them and four otherwise.
            if (fragranceRuntimeData.diffuserType != DiffuserType.CAR) {
                Spacer(Modifier.height(AppTheme.dimens.paddingMedium))
                // A negative day count marks an unknown refill date and is shown as literal text;
                // zero and above print as the number, so 0 shows "0".
                val daysSinceRefill = fragranceRuntimeData.daysSinceRefill.let {
                    if (it >= 0)
                        it.toString()
                    else
                        "Unknown"
                }
                FragranceRuntimeInfoRow(
                    stringResource(R.string.dialog_fragrance_runtime_fragrance_days_since_refill),
                    daysSinceRefill
                )
            }
        }

        Spacer(Modifier.height(AppTheme.dimens.paddingLarge))

        // The swap icon follows the same car check as the refill row above, so both change
        // together when the diffuser type changes.
        val swapFragranceIconRes =
            if (fragranceRuntimeData.diffuserType != DiffuserType.CAR) {
                DrawableIds.ic_vial_swap_thin
            } else {
                DrawableIds.ic_car_swap_cartridge
            }

        FilledButton(
            onClick = onSwapFragranceClick,
            cornerRadius = AppTheme.dimens.paddingSmall,
            padding = PaddingValues(AppTheme.dimens.buttonPadding),
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(swapFragranceIconRes),
                contentDescription = "",
                modifier = Modifier
                    .height(dimensionResource(DimenResources.bottom_bar_icon_height))
                    .padding(end = AppTheme.dimens.paddingSmall),
                tint = AppTheme.colors.onPrimary
            )
            ButtonText(text = ctaText)
        }

        Spacer(Modifier.height(AppTheme.dimens.paddingSmall))

        // Forwards to onNoLongerSmellClick; its label does not vary with the experiment, unlike
        // the swap button's text.
        TextButton(
            onClick = onNoLongerSmellClick,
            buttonKind = ButtonKind.LARGE,
            cornerRadius = AppTheme.dimens.paddingSmall,
            padding = PaddingValues(
                horizontal = AppTheme.dimens.buttonPadding,
                vertical = AppTheme.dimens.paddingExtraSmall
            ),
        ) {
            ButtonText(text = stringResource(R.string.dialog_fragrance_runtime_no_longer_smell))
        }

        Spacer(Modifier.height(AppTheme.dimens.paddingExtraLarge))
    }
}

/**
 * Same layout as FragranceRuntimeInfoRow, with a spacer and GaugeFilled appended after the value.
 * The modifier goes to the label only, while the row itself always fills the width.
 */
@Composable
fun FragranceRuntimeInfoGaugeRow(
    label: String, value: String, modifier: Modifier = Modifier,
    valueStyle: TextStyle = AppTheme.typography.body, runtimeHours: Long,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is capped at two lines with an ellipsis; the value text beside it has no line
        // cap.
        Text(
            text = label,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 2,
            style = AppTheme.typography.label
        )

        Text(
            text = value,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            style = valueStyle
        )

        Spacer(Modifier.width(AppTheme.dimens.paddingSmall))

        // Receives whole hours of runtime, already truncated by the caller.
        GaugeFilled(runtimeHours)

    }
}

/**
 * Two-column row: the label on the start side takes the caller's modifier, and the value is pushed
 * to the end by SpaceBetween and styled by valueStyle, which the sheet uses to tint the remaining
 * level.
 */
@Composable
fun FragranceRuntimeInfoRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueStyle: TextStyle = AppTheme.typography.body
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = modifier,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 2,
            style = AppTheme.typography.label
        )

        Text(
            text = value,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            style = valueStyle
        )
    }
}

/**
 * Only the CONTROL variant keeps the swap wording; GAUGE and any other variant show the replenish
 * string, the same one the experiment branch of getFragranceRuntimeTextAndColor uses for its last
 * bucket.
 */
@Composable
fun getFragranceRuntimeCTAText(): String =
    if (FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL)
        stringResource(id = R.string.dialog_fragrance_runtime_swap_fragrance)
    else stringResource(id = R.string.replenish)

/**
 * Picks the control or experiment header by the same variant check as the call-to-action text, so
 * header and button wording switch together.
 */
@Composable
fun getFragranceRuntimeHeader(): String =
    stringResource(
        id =
        if (
            FeatureFlags.Remote.getLowFragranceExperimentVariant ==
            LowFragranceExperiment.CONTROL
        ) {
            R.string.dialog_fragrance_runtime_header
        } else {
            R.string.dialog_fragrance_runtime_header_experiment
        }
    )

/**
 * Both branches only choose resource ids, and the lookups happen once at the end. The experiment
 * flag is read again on each call and each recomposition.
 */
@Composable
fun getFragranceRuntimeTextAndColor(
    expectedFragranceLife: Int,
    runtimeSeconds: Long
): Pair<String, Color> {
    val (remainingTextRes, lowerRemainingColorRes) =
        if (FeatureFlags.Remote.getLowFragranceExperimentVariant ==
            LowFragranceExperiment.CONTROL
        ) {
            // Thresholds scale with expectedFragranceLife, and the buckets below are half-open:
            // lower bound included, upper bound excluded.
            val thresholds = FragranceLevelThresholds.fromExpectedFragranceLife(
                expectedFragranceLife
            )
            // Whole hours truncate, so 3 hours 59 minutes counts as 3.
            val hours = runtimeSeconds
                .toDuration(DurationUnit.SECONDS).inWholeHours

            // With medium at 100 and low at 200, for example, 99 hours is full, 100 to 199 is
            // medium, and 200 and above is low. Negative hours match neither range and also fall
            // to else, showing low.
            when (hours) {
                in 0..<thresholds.medium -> Pair(
                    R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_full,
                    R.color.fragrance_full_text_color
                )

                in thresholds.medium..<thresholds.low -> Pair(
                    R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_medium,
                    R.color.fragrance_medium_text_color
                )

                else -> Pair(
                    R.string.dialog_fragrance_runtime_dialog_fragrance_intensity_key_low,
                    R.color.fragrance_low_text_color
                )
            }
        } else {
            // Branches are checked top to bottom, so a later bound applies only when the earlier
            // ones did not match. Each range is compared only by its last value, converted from
            // hours to seconds, with that bound included.
            when {
                // If FULL_RANGE ended at 10 hours, 36000 seconds would be full and 36001 seconds
                // would be tested against the medium range next.
                runtimeSeconds <= LowFragranceExperimentConfig.FRAGRANCE_FULL_RANGE
                    .last.toDuration(DurationUnit.HOURS)
                    .inWholeSeconds
                -> Pair(
                    R.string.full,
                    R.color.fragrance_full_text_color
                )

                runtimeSeconds <= LowFragranceExperimentConfig.FRAGRANCE_MEDIUM_RANGE
                    .last.toDuration(DurationUnit.HOURS)
                    .inWholeSeconds
                -> Pair(
                    R.string.medium,
                    R.color.fragrance_medium_text_color
                )

                // Anything past the end of the low range falls to else, showing the replenish text
                // with the low color.
                runtimeSeconds <= LowFragranceExperimentConfig.FRAGRANCE_LOW_RANGE
                    .last.toDuration(DurationUnit.HOURS)
                    .inWholeSeconds
                -> Pair(
                    R.string.low,
                    R.color.fragrance_low_text_color
                )

                else -> Pair(
                    R.string.replenish,
                    R.color.fragrance_low_text_color
                )
            }
        }

    // Both lookups happen during composition, and the display string and color are returned
    // together as a Pair.
    return Pair(
        stringResource(remainingTextRes),
        colorResource(lowerRemainingColorRes)
    )
}
