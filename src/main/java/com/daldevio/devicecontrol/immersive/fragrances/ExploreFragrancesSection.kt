/*
 * Shows a fading section of cards for the custom fragrances in a bay-to-fragrance map, with a
 * pluralised title above them. ExploreFragrancesSection filters and de-duplicates the map and
 * passes each remaining fragrance to ExploreFragranceCard. It uses one full-width card for a
 * single fragrance and an equal-width row for several. Every card shares the same
 * ZoomOverlayState, click callback and logEvent sink. A card with an image URL can zoom into a
 * full-screen scent-notes view, built from the fragrance by toScentNotesFragrance.
 */
package com.daldevio.devicecontrol.immersive.fragrances

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ButtonTappedEvents.DiffuserControl
import com.daldevio.base.analytics.ButtonTappedEvents.ScentNotesExpansionSource
import com.daldevio.base.analytics.ScreenEvents.ScentNotesScreen
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.ZoomableImage
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.devicecontrol.R
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import unnamed.rememberBayFragranceRuntimeBundle

import unnamed.ImmersiveFragrance
import com.daldevio.base.utility.isHomeModel
import unnamed.LocalDiffuserParams as LocalDiffuserContext

/**
 * Draws one fragrance card: an image that is zoomable when a URL exists, otherwise a local
 * placeholder, followed by a caption of up to three lines that includes the fragrance name.
 */
@Composable
fun ExploreFragranceCard(
    fragrance: ImmersiveFragrance,
    onRecommendedFragranceClicked: (FragranceControlSheetType) -> Unit,
    zoomOverlayState: ZoomOverlayState,
    modifier: Modifier = Modifier,
    logEvent: (AnalyticsEvent) -> Unit
) {
    val diffuserContext = LocalDiffuserContext.current
    // Any model that isHomeModel accepts maps to HOME, and every other model maps to CAR. The same
    // value goes to the runtime bundle and to the full-screen notes view.
    val diffuserType = if (diffuserContext.model.isHomeModel()) DiffuserType.HOME else DiffuserType.CAR

    // A one-entry map keyed by the fragrance's own bay, so the lookup by fragrance.bayType below finds
    // it.
    val fragranceBundles = mapOf(fragrance.bayType to fragrance)
    // The result may be null, so the code below reads it with ?. and falls back to null data and a
    // no-op callback.
    val fragranceRuntime = rememberBayFragranceRuntimeBundle(
        fragrances = fragranceBundles,
        bayType = fragrance.bayType,
        diffuserType = diffuserType,
        onSheetRequested = onRecommendedFragranceClicked
    )

    // The placeholder and its null description are only used when the fragrance has a blank image
    // URL.
    val imageResId = R.drawable.diffuser_control_empty_bg
    val contentDescription: String? = null

    val imageHeight = dimensionResource(R.dimen.diffuser_control_explore_fragrances_image_height)
    val cornerRadius = dimensionResource(R.dimen.corner_radius_large)

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        // The loading wrapper and the ZoomableImage share one modifier, so both get the same size,
        // rounded clip, 75% opacity and a description of the fragrance name followed by the
        // image-suffix string.
        val imageModifier = Modifier
            .fillMaxWidth()
            .height(imageHeight)
            .clip(RoundedCornerShape(cornerRadius))
            .alpha(0.75f)
            .contentDescription(fragrance.name + stringResource(id = R.string.cd_global_image_suffix))

        // A URL of only whitespace counts as blank here and falls through to the placeholder.
        if (fragrance.imageUrl.isNotBlank()) {
            AsyncImageWithLoading(
                modifier = imageModifier,
                imageUrl = fragrance.imageUrl,
                contentDescription = ""
            ) {
                // This runs with the painter that AsyncImageWithLoading provides, and the
                // fullscreenContent lambda renders inside the shared zoomOverlayState.
                ZoomableImage(
                    modifier = imageModifier,
                    painter = it,
                    scale = ContentScale.Crop,
                    fullscreenContent = {
                        ScentNotesDetailScreen(
                            fragrance = toScentNotesFragrance(fragrance),
                            onCloseNotes = zoomOverlayState::collapse,
                            data = fragranceRuntime?.runtimeData,
                            onRecommendedFragrancesClick = fragranceRuntime?.onExploreFragrance ?: { _, _, _ -> },
                            type = diffuserType,
                        )
                    },
                    zoomOverlayState = zoomOverlayState,
                    onClick = {
                        zoomOverlayState.configureAdditionalInfo(fragrance.name)
                        logEvent(
                            DiffuserControl.ScentNotesExpanded(
                                source = ScentNotesScreen(),
                                buttonText = "Expand scent notes",
                                expansionSource = ScentNotesExpansionSource.EXPLORE_FRAGRANCE_IMAGE,
                                diffuserId = diffuserContext.diffuserId,
                                fragranceCode = fragrance.fragranceId,
                                fragranceName = fragrance.name
                            )
                        )
                    }
                )
            }
        } else {
            Image(
                painter = painterResource(id = imageResId),
                contentDescription = contentDescription,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.size(PuraTheme.globalDimens.paddingSmall))

        // The name is inserted into a formatted string. Text beyond three lines is cut with an
        // ellipsis.
        Text(
            text = stringResource(
                id = R.string.diffuser_control_explore_fragrances_scent_notes,
                fragrance.name
            ),
            color = colorResource(id = R.color.white),
            style = PuraTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )

    }
}

/**
 * Takes every bay's fragrance but shows only those flagged isCustom. The section stays hidden,
 * fading in and out, until at least one such fragrance exists.
 */
@Composable
fun ExploreFragrancesSection(
    fragrances: Map<DiffuserBayType, ImmersiveFragrance>,
    onRecommendedFragranceClicked: (FragranceControlSheetType) -> Unit,
    zoomOverlayState: ZoomOverlayState,
    modifier: Modifier = Modifier,
    logEvent: (AnalyticsEvent) -> Unit
) {

    val horizontalPadding = PuraTheme.globalDimens.paddingLarge
    val topPadding = PuraTheme.globalDimens.paddingLarge
    val elementSpacing = PuraTheme.globalDimens.paddingNormal

    // filter and distinctBy both keep map iteration order, and distinctBy keeps the first
    // fragrance for each prefix. For example, custom names "ABC-1", "ABC-2" and "XYZ" give two
    // entries, "ABC-1" and "XYZ".
    val filteredValues = fragrances.values.filter { it.isCustom }
    // Fragrances whose tracking names share the first three characters count once
    val distinctNames = filteredValues.distinctBy { it.recommendedItemTrackingName.take(3) }
    // This check is true exactly when filteredValues is non-empty.
    AnimatedVisibility(
        visible = fragrances.values.any { it.isCustom },
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding)
                .padding(top = topPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The plural form follows the de-duplicated count, not the raw number of custom
            // fragrances. In the example above it uses the count 2.
            Text(
                text = pluralStringResource(
                    id = R.plurals.diffuser_control_explore_fragrances_section_title,
                    count = distinctNames.size
                ),
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge),
                color = colorResource(id = R.color.white),
                style = PuraTheme.typography.body
            )


            // A count of 0 draws only the title, because no card is built.
            when (distinctNames.size) {
                0 -> Unit
                1 -> {
                    // This picks the first custom value in map order, which is the same fragrance
                    // distinctBy kept. So if "ABC-1" and "ABC-2" are the only custom entries, the
                    // card shows "ABC-1".
                    val fragrance = fragrances.values.first { it.isCustom }
                    ExploreFragranceCard(
                        fragrance = fragrance,
                        onRecommendedFragranceClicked = onRecommendedFragranceClicked,
                        zoomOverlayState = zoomOverlayState,
                        modifier = Modifier.fillMaxWidth(),
                        logEvent = logEvent
                    )
                }

                else -> {
                    // Each card gets weight 1f, so the row's width minus the gaps is split evenly.
                    // Two cards each take half of what is left after one elementSpacing gap.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(
                            elementSpacing
                        ),
                        verticalAlignment = Alignment.Top
                    ) {
                        distinctNames.forEach { fragrance ->
                            ExploreFragranceCard(
                                fragrance = fragrance,
                                onRecommendedFragranceClicked = onRecommendedFragranceClicked,
                                zoomOverlayState = zoomOverlayState,
                                modifier = Modifier.weight(1f),
                                logEvent = logEvent
                            )
                        }
                    }
                }
            }

            // The bottom gap matches topPadding, so the section has equal space above and below
            // its content.
            Spacer(modifier = Modifier.size(topPadding))

        }
    }


}

@Preview(showBackground = true)
@Composable
private fun ExploreFragrances_Two_Preview() {
    PuraTheme {
    }
}

/**
 * The first two arguments are positional, so their order must match the ScentNotesBottomSheetData.Fragrance
 * constructor: name, description, then the notes and the fragrance code.
 */
fun toScentNotesFragrance(bayFragranceUiState: ImmersiveFragrance): ScentNotesBottomSheetData.Fragrance {
    // Each notes string becomes a one-element list that is emptied when blank, so every note list
    // has at most one entry. For example, a middleNotes value of "" gives an empty middle list.
    // The fragrance code is passed by name.
    return ScentNotesBottomSheetData.Fragrance(
        bayFragranceUiState.name,
        bayFragranceUiState.description,
        ScentNotes(
            listOf(bayFragranceUiState.topNotes).filter { it.isNotBlank() },
            listOf(bayFragranceUiState.middleNotes).filter { it.isNotBlank() },
            listOf(bayFragranceUiState.baseNotes).filter { it.isNotBlank() }
        ),
        fragranceCode = bayFragranceUiState.fragranceId
    )
}
