/*
 * Renders a small diffuser thumbnail for a list item, with a drawable, size, padding, horizontal
 * offset and accessibility text chosen per DiffuserModel. The public entry maps the model to one
 * of seven private variants, and each variant reads its dimensions and strings from resources.
 * Every variant hands those values to one shared renderer. That renderer puts the picture in a
 * fixed-width frame, lets it grow past the frame, stretches it to the given size and shifts it
 * sideways at draw time.
 */
package com.daldevio.designsystem.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.R

@Composable
fun DiffuserCardThumbnailImage(model: DiffuserModel? = null) {
    // A null model (the default) or any model not listed falls to the empty else branch, so
    // nothing is emitted and the caller's layout gets no thumbnail space at all.
    when (model) {
        DiffuserModel.PURA_5 -> WallV5Image()
        DiffuserModel.PURA_4 -> WallV4Image()
        DiffuserModel.PURA_3 -> WallV3Image()
        DiffuserModel.PURA_CAR -> CarImage()
        DiffuserModel.PURA_MINI -> MiniImage()
        DiffuserModel.PURA_PLUS -> PlusImage()
        DiffuserModel.PURA_CAR_PRO -> CarProImage()
        else -> {}
    }
}

@Composable
private fun WallV3Image() {
    val desc = stringResource(R.string.cd_item_wall_v3_diffuser_image)

    WallImage(
        painterResId = R.drawable.ic_wall_v3_diffuser_small_no_logo,
        contentDescription = desc
    )
}

@Composable
private fun WallV4Image() {
    WallImage(
        painterResId = R.drawable.ic_wall_v4_diffuser_small,
        contentDescription = stringResource(R.string.cd_item_wall_v4_diffuser_image)
    )
}

@Composable
private fun WallV5Image() {
    WallImage(
        painterResId = R.drawable.ic_diffuser_front_v5,
        contentDescription = stringResource(R.string.cd_item_wall_v5_diffuser_image)
    )
}

@Composable
private fun WallImage(
    @DrawableRes painterResId: Int,
    contentDescription: String? = null
) {
    // All three wall variants share this padding, one square size and one offset, and differ only
    // in drawable and description, so changing these dimensions moves all three.
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_default_vertical_padding)
    val wallSize = dimensionResource(R.dimen.diffuser_list_item_img_wall_size)

    DiffuserListItemImage(
        painterResId = painterResId,
        values = PaddingValues(vertical = verticalPadding),
        width = wallSize,
        height = wallSize,
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_wall_translationX),
        contentDescription = contentDescription
    )
}

@Composable
private fun CarImage() {
    val directionsCarDpi = dimensionResource(R.dimen.diffuser_list_item_img_car_vertical_padding)

    DiffuserListItemImage(
        painterResId = R.drawable.ic_car_diffuser_small,
        values = PaddingValues(vertical = directionsCarDpi),
        width = dimensionResource(R.dimen.diffuser_list_item_img_car_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_car_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_car_translationX),
        contentDescription = stringResource(R.string.cd_global_car_diffuser_image)
    )
}

@Composable
private fun CarProImage() {
    // The car vertical padding is reused here, while width, height and offset come from the
    // car-pro resources.
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_car_vertical_padding)

    DiffuserListItemImage(
        painterResId = R.drawable.ic_car_pro_diffuser_small,
        values = PaddingValues(vertical = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_translationX),
        contentDescription = stringResource(R.string.cd_item_car_pro_diffuser_image)
    )
}

@Composable
private fun MiniImage() {
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_mini_vertical_padding)

    DiffuserListItemImage(
        painterResId = R.drawable.ic_mini_diffuser_small,
        values = PaddingValues(vertical = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_mini_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_mini_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_mini_translationX),
        contentDescription = stringResource(R.string.cd_item_mini_diffuser_image)
    )
}

@Composable
private fun PlusImage() {
    // Only top padding is applied, so unlike the other variants this frame has no space below the
    // image.
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_plus_top_padding)

    DiffuserListItemImage(
        painterResId = R.drawable.ic_plus_diffuser_top_small,
        values = PaddingValues(top = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_plus_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_plus_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_plus_translationX),
        contentDescription = stringResource(R.string.cd_item_plus_diffuser_image)
    )
}

@Composable
private fun DiffuserListItemImage(
    @DrawableRes painterResId: Int,
    values: PaddingValues,
    width: Dp,
    height: Dp,
    translationX: Dp,
    contentDescription: String? = null
) {
    // The padding comes after the fixed width, so vertical padding adds to the frame's height
    // while its width stays the frame width.
    Box(
        modifier = Modifier
            .width(dimensionResource(R.dimen.diffuser_list_item_img_frame_width))
            .padding(values),
        contentAlignment = Alignment.TopStart
    ) {
        // With unbounded wrapContentSize the image is measured at its own size even when that
        // exceeds the frame width, and it is anchored top-start so any overflow spills to the
        // right. FillBounds then stretches the drawable to exactly the given width and height,
        // ignoring its aspect ratio.
        Image(
            painter = painterResource(painterResId),
            contentDescription = contentDescription,
            modifier = Modifier
                .wrapContentSize(align = Alignment.TopStart, unbounded = true)
                .size(width = width, height = height)
                .graphicsLayer {
                    // The Dp offset is converted to pixels inside the layer at draw time, so with
                    // a density of 2.0 an 8dp offset becomes 16px. It moves only the drawing, not
                    // the layout, so neighbouring items keep their positions.
                    this.translationX = translationX.toPx()
                },
            contentScale = ContentScale.FillBounds
        )
    }
}
