/*
 * Loads an image from a URL with Coil, decoding SVG as well as raster formats, and shows loading,
 * success or error content as the painter's state changes. Both composables build the same
 * request, collect the painter state and place three fade-animated slots in one centered box, each
 * slot tied to one state. The first draws a shimmer while loading; the second takes its loading
 * content from the caller.
 */
package com.daldevio.designsystem.utility

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import com.daldevio.designsystem.components.shimmer.shimmerEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder

/**
 * Success content receives the loaded painter, so the caller decides how to draw it; with
 * errorComponent left null, a failed load shows nothing.
 */
@Composable
fun AsyncImageWithLoading(
    modifier: Modifier = Modifier,
    imageUrl: String,
    contentDescription: String,
    errorComponent: (@Composable () -> Unit)? = null,
    component: @Composable (Painter) -> Unit,
) {
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(imageUrl.ifEmpty { null })
            .decoderFactory(SvgDecoder.Factory())
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
    ) {
        // The state is collected with the lifecycle, so updates are gathered only while the owner
        // is at least started.
        val state by painter.state.collectAsStateWithLifecycle()

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(),
        ) {
            // The three slots test distinct state types, so at most one is visible at a time, and
            // in the Empty state none is.
            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Loading,
            ) {
                // The placeholder fills the available size so the shimmer covers the image area.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .shimmerEffect(),
                )
            }

            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Success,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize(),
            ) {
                // The qualified this reads painter from the SubcomposeAsyncImage scope.
                component(this@SubcomposeAsyncImage.painter)
            }

            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Error,
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxSize(),
            ) {
                // Without an errorComponent this slot still fades in but draws nothing.
                errorComponent?.invoke()
            }
        }
    }
}

@Composable
fun AsyncImageWithCustomLoading(
    modifier: Modifier = Modifier,
    imageUrl: String,
    contentDescription: String,
    loadingComponent: @Composable () -> Unit,
    errorComponent: (@Composable () -> Unit)? = null,
    component: @Composable (Painter) -> Unit,
) {
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(imageUrl.ifEmpty { null })
            .decoderFactory(SvgDecoder.Factory())
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
    ) {
        val state by painter.state.collectAsStateWithLifecycle()

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(),
        ) {
            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Loading,
            ) {
                loadingComponent()
            }

            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Success,
                modifier = Modifier.align(Alignment.Center),
            ) {
                component(this@SubcomposeAsyncImage.painter)
            }

            FadeAnimatedVisibility(
                visible = state is AsyncImagePainter.State.Error,
                modifier = Modifier.align(Alignment.Center),
            ) {
                errorComponent?.invoke()
            }
        }
    }
}
