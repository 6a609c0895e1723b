package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage
import com.skydoves.landscapist.placeholder.placeholder.PlaceholderPlugin
import java.time.LocalTime

@Composable
fun buildMadLibsText(diffuserName: String?, days: List<Int>?, fromTime: LocalTime?, toTime: LocalTime?): AnnotatedString {
    val baseStyle =
        SpanStyle(
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.schedule_setup_mad_libs_text_size),
            fontFamily = TextStyleFactory.fontFamily
        )

    val badgeStyle = SpanStyle(fontWeight = FontWeight.Bold)

    // A name equal to the localized "no fragrance detected" text counts as no name, so that
    // message never appears inside the sentence; it gets the same filler as every other unset
    // slot.
    val diffuserLabel =
        diffuserName?.takeIf { it != stringResource(BaseStringResIds.schedule_setup_bay_fragrance_no_detected) }
            ?: "\uff3f\uff3f"

    return buildAnnotatedString {
        withStyle(baseStyle) {
            append(stringResource(BaseStringResIds.schedule_setup_mad_libs_scent_with))

            withStyle(badgeStyle) {
                // The bold values carry their own surrounding spaces, so the plain labels around
                // them are appended without padding.
                append(" $diffuserLabel ")
            }

            if (!days.isNullOrEmpty()) {
                getFormattedDaysText(days)
            } else {
                append(stringResource(BaseStringResIds.schedule_setup_mad_libs_on) + " ")
                withStyle(badgeStyle) {
                    append("\uff3f\uff3f")
                }
            }

            append(" " + stringResource(BaseStringResIds.schedule_setup_mad_libs_from))
            withStyle(badgeStyle) {
                append(" ${fromTime?.formatTime() ?: "\uff3f\uff3f"} ")
            }

            append(stringResource(BaseStringResIds.schedule_setup_mad_libs_to))
            withStyle(badgeStyle) {
                // No trailing space here, so the closing period sits right after the end time.
                append(" ${toTime?.formatTime() ?: "\uff3f\uff3f"}")
            }
            append(".")
        }
    }
}

@Composable
fun FragranceItem(
    fragranceData: ScheduleSetupFragranceData,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    onItemClick: () -> Unit,
    indicationId: Int? = null
) {
    val spacing = AppTheme.spacing.itemSpacing
    val cornerRadius = AppTheme.spacing.cornerRadius
    // One painter serves both the loading and the failure state, so the tile shows the fragrance's
    // colour until an image arrives or when none does.
    val placeholderPainter = ColorPainter(Color(fragranceData.placeholderColor))
    Row(
        modifier =
            modifier
                .background(
                    color =
                        if (isActive) {
                            colorResource(ColorTokens.cream)
                        } else {
                            colorResource(ColorTokens.white)
                        },
                    shape = RoundedCornerShape(cornerRadius)
                ).clickable { onItemClick() }
                .padding(AppTheme.spacing.contentPadding),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GlideImage(
            imageModel = { fragranceData.imageUrl },
            modifier =
                Modifier
                    .size(dimensionResource(DimenResIds.schedule_setup_fragrance_image_size))
                    .clip(RoundedCornerShape(cornerRadius))
                    .border(
                        width = dimensionResource(DimenResIds.schedule_setup_fragrance_image_border_width),
                        color = AppTheme.colors.outline.copy(alpha = 0.05f)
                    ),
            component =
                rememberImageComponent {
                    +PlaceholderPlugin.Loading(placeholderPainter)
                    +PlaceholderPlugin.Failure(placeholderPainter)
                },
            imageOptions =
                ImageOptions(
                    contentDescription = stringResource(BaseStringResIds.cd_fragrance_image),
                    contentScale = ContentScale.Crop
                ),
            previewPlaceholder = painterResource(WifiIconDrawableIds.empty_vial)
        )

        Column(
            modifier = Modifier.weight(1f)
        ) {
            // The bay label is shown only when an indication id is given.
            indicationId?.let {
                Text(
                    text = stringResource(BaseStringResIds.schedule_setup_bay_indication, indicationId),
                    modifier = Modifier.padding(bottom = dimensionResource(BaseDimenResIds.padding_xsmall)),
                    style = AppTheme.typography.labelSmall.copy(color = AppTheme.colors.accent)
                )
            }
            Text(
                text = fragranceData.name,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * composed is needed because colorResource can only be read in composition, and a plain Modifier
 * extension is not a composable.
 */
fun Modifier.timeBoxBackground(): Modifier =
    composed {
        background(colorResource(ColorTokens.white))
    }

@Composable
fun ScheduleTimeBox(
    title: String,
    iconRes: Int,
    time: LocalTime,
    onBoxClick: (LocalTime) -> Unit,
    modifier: Modifier = Modifier
) {
    val spacing = AppTheme.spacing.elementSpacing
    val timeStartPadding = AppTheme.spacing.itemSpacing
    val titleStyle =
        TextStyle(
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.schedule_setup_step_text_size),
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight.Light,
            fontFamily = TextStyleFactory.fontFamily
        )
    val timeStyle =
        TextStyle(
            fontSize = DesignSystemUtils.fontDimenResource(DimenResIds.schedule_setup_time_text_size),
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight.Normal,
            fontFamily = TextStyleFactory.fontFamily
        )

    Column(
        modifier =
            modifier
                .timeBoxBackground()
                .clip(RoundedCornerShape(AppTheme.spacing.cornerRadius))
                .clickable { onBoxClick(time) }
                .padding(
                    top = AppTheme.spacing.innerPadding,
                    bottom = AppTheme.spacing.contentPadding,
                    end = AppTheme.spacing.contentPadding
                ),
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        Row(
            modifier = Modifier.padding(start = AppTheme.spacing.innerPadding),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = ""
            )
            Text(
                text = title,
                style = titleStyle
            )
        }
        Text(
            text = time.formatTime("h:mm a"),
            modifier = Modifier.padding(start = timeStartPadding),
            style = timeStyle
        )
    }
}
