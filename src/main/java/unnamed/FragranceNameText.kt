/*
 * Works out the name and brand line shown under each vial page and renders them as two centred
 * one-line texts. renderFragranceName maps a zero-based page to a bay through
 * DiffuserBayType.fromBayIndex, looks that bay up in the map and picks a text pair. When
 * hasFragrance is false, both texts are blank and are drawn as bars painted with the shared
 * shimmer brush.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.base.entities.DiffuserBayType

/**
 * Holds only the values passed in, and the name pager's content lambda builds a new instance for
 * every page it renders.
 */
@Suppress("MagicNumber")
@OptIn(ExperimentalFoundationApi::class)
internal class FragranceNameText(
    private val fragranceMapState: Map<DiffuserBayType, BayFragranceInfo>,
    private val hasFragrance: Boolean,
    private val shimmerBrush: Brush,
) {
    @Composable
    fun renderFragranceName(page: Int) {
        val nameAndBrand =
            when {
                // Pages at or past the map size get blank texts; for example, a two-entry map
                // gives blanks for page 2 and up.
                fragranceMapState.isEmpty() || fragranceMapState.size <= page -> Pair("", "")
                else -> {
                    // Pages count from zero and bay indexes from one, so page 0 looks up bay 1.
                    val diffuserBayType = DiffuserBayType.fromBayIndex(page + 1)
                    // The lookup can still return null when the map has enough entries but none
                    // for this bay; that case falls to the no-info text below.
                    when (val bayFragranceInfo = fragranceMapState[diffuserBayType]) {
                        else -> {
                            when {
                                // Checked first so that no text is drawn over the shimmer bars.
                                !hasFragrance -> Pair("", "")

                                // After this branch the compiler treats bayFragranceInfo and its
                                // fragrance as non-null, so the later branches read them directly.
                                bayFragranceInfo?.fragrance == null -> Pair(
                                    stringResource(R.string.fragrance_control_no_fragrance_info),
                                    "",
                                )

                                // A fragrance record without a set id shows the same no-info text
                                // as a missing one.
                                !bayFragranceInfo.fragrance.isIdSet -> Pair(
                                    stringResource(R.string.fragrance_control_no_fragrance_info),
                                    "",
                                )

                                bayFragranceInfo.fragrance.isUnknownFragrance -> Pair(
                                    stringResource(R.string.unknown_fragrance),
                                    "",
                                )

                                else -> Pair(bayFragranceInfo.fragrance.name, bayFragranceInfo.fragrance.brand ?: "")
                            }
                        }
                    }
                }
            }

        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = AppTheme.spacing.xl),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With hasFragrance the name only gets padding; otherwise the text is blank and the
            // modifier turns it into a fixed-width rounded bar filled with the shimmer brush.
            Text(
                text = nameAndBrand.first,
                modifier =
                    if (hasFragrance) {
                        Modifier.padding(AppTheme.spacing.xs)
                    } else {
                        Modifier
                            .width(dimensionResource(R.dimen.fragrance_pager_fragrance_name_shimmer_width))
                            .padding(vertical = AppTheme.spacing.xs)
                            .clip(RoundedCornerShape(AppTheme.spacing.cornerRadius))
                            .background(shimmerBrush)
                    },
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style =
                    AppTheme.typography.titleMedium.copy(
                        color = AppTheme.colors.textPrimary,
                        lineHeight = AppTheme.spacing.titleLineHeight,
                    ),
            )
            // The brand line follows the same rule, with its own bar width and no vertical
            // padding.
            Text(
                text = nameAndBrand.second,
                modifier =
                    if (!hasFragrance) {
                        Modifier
                            .width(dimensionResource(R.dimen.fragrance_pager_brand_name_shimmer_width))
                            .clip(RoundedCornerShape(AppTheme.spacing.cornerRadius))
                            .background(shimmerBrush)
                    } else {
                        Modifier
                    },
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodySmall.copy(color = Color.White),
            )
        }
    }
}
