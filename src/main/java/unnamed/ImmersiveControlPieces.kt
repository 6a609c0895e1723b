/*
 * Builds, for one bay of the immersive screen, the runtime figures that the scent-notes view
 * shows, together with an explore handler that opens a product-detail sheet. The composable looks
 * up the bay's fragrance and resolves its intensity name from string resources. It then keeps the
 * bundle with remember, keyed on fragrance, diffuser type, intensity name and callback, so the
 * bundle is rebuilt only when one of those four changes.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType

/** One bay's runtime figures for the immersive screen's scent notes, with the explore-tap handler. */
class BayFragranceRuntimeBundle(
    val runtimeData: FragranceRuntimeData,
    val onExploreFragrance: (List<ShopifyProductData>, ShopifyProductData, DefaultScreenViewedEvent) -> Unit
)

// Null while the bay has no fragrance, so no runtime figures are shown for an empty bay.
@Composable
fun rememberBayFragranceRuntimeBundle(
    fragrances: Map<DiffuserBayType, ImmersiveFragrance>,
    bayType: DiffuserBayType,
    diffuserType: DiffuserType,
    onSheetRequested: (FragranceControlSheetType) -> Unit,
): BayFragranceRuntimeBundle? {
    /**
     * Returns before any remember call when the bay has no entry or its fragrance is not set.
     */
    val fragrance = fragrances[bayType]?.takeIf { it.isFragranceSet } ?: return null
    val intensityName = stringResource(fragrance.intensity.stringResId)
    return remember(fragrance, diffuserType, intensityName, onSheetRequested) {
        // A missing runtime becomes 0 and a missing fill level becomes 100. The explore handler
        // ignores the screen event and opens ProductDetail with the list and the tapped product,
        // naming the scent-notes screen as its parent.
        BayFragranceRuntimeBundle(
            FragranceRuntimeData(
                currentRuntime = fragrance.remainingRuntime ?: 0L,
                currentIntensityName = intensityName,
                diffuserType = diffuserType,
                fragranceName = fragrance.name,
                fragranceImageUrl = fragrance.imageUrl,
                fragranceCode = fragrance.fragranceId,
                bay = bayType,
                fragrancePercentage = fragrance.fillLevel ?: 100,
                isFragranceUnknown = fragrance.isUnknown
            )
        ) { list, tapped, _ ->
            onSheetRequested(FragranceControlSheetType.ProductDetail(list, tapped, parentViewName = "Scent Notes Screen"))
        }
    }
}
