package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.bumptech.glide.Glide
import com.skydoves.landscapist.glide.GlideImage

import com.daldevio.base.R
import com.bumptech.glide.request.RequestOptions
import com.skydoves.landscapist.ImageOptions
import jp.wasabeef.glide.transformations.MaskTransformation

/**
 * Fragrance vial composable.
 *
 * Vial layers (same box, drawn in this order):
 * 1. Body (ic_vial_placeholder_v4_body) — bottle shape
 * 2. Perfume photo loaded with Glide, masked by ic_vial_mask (ic_vial_placeholder_v4 as preview placeholder)
 * 3. Wick (ic_vial_wick)
 *
 * @param imageUrl Photo URL or null to show [fallbackContent]
 * @param showImage Show the perfume photo
 * @param showVial Show the vial
 * @param disabledContent Composable shown when the vial is hidden
 * @param fallbackContent Composable shown when the vial is shown but there is no image or showImage = false
 */
@Composable
fun FragranceVial(
    imageUrl: String?,
    showImage: Boolean = true,
    showVial: Boolean = true,
    disabledContent: @Composable () -> Unit = {},
    fallbackContent: @Composable () -> Unit = {},
    modifier: Modifier
) {
    // Read here because the requestBuilder lambda below runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Branch order matters: a hidden vial shows disabledContent even when imageUrl and
        // showImage would select the photo.
        when {
            !showVial -> disabledContent()
            // A null imageUrl or showImage = false falls through to fallbackContent, not to the
            // bare vial body.
            imageUrl != null && showImage -> {
                // Layers are stacked in a centered box
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.Center
                ) {
                    // Layer 1: empty bottle (static background)
                    Image(
                        painter = painterResource(id = R.drawable.ic_vial_placeholder_v4_body),
                        contentDescription = stringResource(id = R.string.cd_vial_placeholder),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Layer 2: perfume photo, masked by the vial mask
                    val glideMask = remember {
                        // Built once and kept across recompositions. With no key, it is never
                        // rebuilt.
                        RequestOptions.bitmapTransform(MaskTransformation(R.drawable.ic_vial_mask))
                    }
                    // Box draws children in declaration order, so the photo sits over the body and
                    // under the wick. Moving it would hide a layer.
                    GlideImage(
                        imageModel = { imageUrl },
                        modifier = Modifier.fillMaxSize(),
                        requestBuilder = { Glide.with(context).asBitmap() },
                        requestOptions = { glideMask },
                        imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                        previewPlaceholder = painterResource(R.drawable.ic_vial_placeholder_v4)
                    )
                    // Layer 3: Wick (front)
                    Image(
                        painter = painterResource(id = R.drawable.ic_vial_wick),
                        contentDescription = stringResource(id = R.string.cd_vial_wick),
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
            else -> fallbackContent()
        }
    }
}
