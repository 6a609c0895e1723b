/*
 * Draws the bays of one diffuser list item as a row of square tiles. A home diffuser gets one tile
 * per entry in its bays map, in that map's order, and a car diffuser gets a single tile keyed
 * FIRST_BAY. Each tile keeps its own bounds in root coordinates in remembered state, updated on
 * each layout pass, so a long press can report where that tile sits on the screen.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import com.daldevio.android.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.theme.PuraTheme

/**
 * The bays of a diffuser in its list item, each with its fragrance's image (named by the fragrance) or as an empty bay (add
 * fragrance). A tap gives the bay to [onBayClick]; a long press gives the bay and its bounds on the screen to [onBayCoordinates].
 * A car diffuser's one bay counts as its first.
 */
@Composable
fun DiffuserListItemBays(
    modifier: Modifier = Modifier,
    diffuser: Diffuser,
    onBayClick: (DiffuserBayType) -> Unit,
    onBayCoordinates: (DiffuserBayType, Rect) -> Unit,
) {
    // takeUnless yields null for an empty bay even if a fragrance is still set on it, and a null
    // fragrance later selects the add icon; mapValues keeps the keys and order of the bays map.
    val fragrances = when (diffuser) {
        is HomeDiffuser -> diffuser.bays.mapValues { (_, bay) -> bay.fragrance.takeUnless { bay.isEmpty() } }
        is CarDiffuser -> mapOf(DiffuserBayType.FIRST_BAY to diffuser.bay.fragrance.takeUnless { diffuser.bay.isEmpty })
    }
    val shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
    Row(modifier = modifier) {
        fragrances.forEach { (bayType, fragrance) ->
            var bounds by remember { mutableStateOf(Rect.Zero) }
            Box(
                modifier = Modifier
                    .padding(start = PuraTheme.globalDimens.paddingSmallPlus, top = PuraTheme.globalDimens.paddingSmall)
                    .size(dimensionResource(R.dimen.diffuser_list_item_bay_full_size_emphasis_experiment))
                    .onGloballyPositioned { bounds = it.boundsInRoot() }
                    .clip(shape)
                    .border(
                        dimensionResource(R.dimen.diffuser_list_item_fragrance_img_border_width),
                        colorResource(R.color.diffuser_list_item_fragrance_img_border),
                        shape,
                    )
                    .background(Color(fragrance?.placeholderColor ?: 0))
                    .combinedClickable(onLongClick = { onBayCoordinates(bayType, bounds) }) { onBayClick(bayType) },
                contentAlignment = Alignment.Center,
            ) {
                // The image fills the tile and is cut to the rounded shape by the clip above.
                if (fragrance != null) {
                    AsyncImage(model = fragrance.squareImageUrl, contentDescription = fragrance.name, modifier = Modifier.fillMaxSize())
                } else {
                    Icon(painterResource(R.drawable.ic_add_thin), stringResource(R.string.cd_global_add_fragrance_btn))
                }
            }
        }
    }
}
