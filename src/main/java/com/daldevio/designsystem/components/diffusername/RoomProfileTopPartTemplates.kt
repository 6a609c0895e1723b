/*
 * Builds the top section of a room-profile screen: a navigation bar, an optional image area sized
 * from the screen height, and either a title and description block or a compact spacer.
 * SelectRoomSizeAndHeightTopPartComponent fills the template's image slot with a remotely loaded
 * room image that can be SVG. It cross-fades between loading dots, the loaded image and a bundled
 * fallback, driven by the Coil painter state. Two standalone helpers map a diffuser model to
 * shadow scale and shadow shape values.
 */
package com.daldevio.designsystem.components.diffusername

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.base.R
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.FadeAnimatedVisibility

/**
 * Composable value that centres nothing itself: it places a medium-thickness, extra-extra-small
 * progress indicator inside a full-width box.
 */
val progressPlaceholderLambda: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxWidth()) {
        ProgressPlaceholder(
            thicknessRes = R.dimen.progress_bar_thickness_medium,
            sizeRes = R.dimen.progress_bar_size_xxsmall
        )
    }
}

@Composable
fun SelectRoomSizeAndHeightTopPartComponent(
    roomImageUrl: String,
    title: String,
    description: String,
    @DrawableRes
    defaultImage: Int,
    onNavigationClick: (() -> Unit)?,
    onActionClick: (() -> Unit)?,
    topBarTitle: String? = null,
) {
    // Kept in one value so the negative offset below moves the image up by exactly the theme's
    // small padding.
    val roomImageOverlapPadding = PuraTheme.globalDimens.paddingSmall
    RoomProfileTopPartTemplate(
        topBarTitle = topBarTitle,
        title = title,
        description = description,
        onNavigationClick = onNavigationClick,
        onActionClick = onActionClick,
        image = {
            Box(
                modifier = Modifier.fillMaxWidth(0.9f),
                contentAlignment = Alignment.TopStart,
            ) {
                // Local composable that takes a painter, so the loaded image and the fallback
                // drawable get the same padding, offset and square aspect ratio.
                val image = @Composable { painter: Painter ->
                    Box(
                        Modifier
                            .align(Alignment.Center)
                            .padding(
                                start = PuraTheme.globalDimens.paddingNormal,
                                end = PuraTheme.globalDimens.paddingNormal
                            )
                            .conditional(topBarTitle != null) {
                                // Shifts the image upward only when a top bar title is passed;
                                // with a null title the image keeps its normal position.
                                offset(y = -roomImageOverlapPadding)
                            },
                        contentAlignment = Alignment.TopCenter
                    ) {
                        Image(
                            painter = painter,
                            contentDescription = stringResource(R.string.cd_diffuser_room_image),
                            contentScale = ContentScale.FillHeight,
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(start = PuraTheme.globalDimens.paddingXlarge)
                                .aspectRatio(1f)
                        )
                    }
                }

                // Subcompose variant is used so the content lambda can read the painter state and
                // choose what to render for each load phase.
                SubcomposeAsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).apply {
                        // An empty URL becomes null request data, which Coil reports as an error
                        // state. The fallback check below also requires a non-empty URL, so an
                        // empty URL shows neither the image nor the fallback.
                        data(roomImageUrl.ifEmpty { null })
                        // Adds SVG decoding so vector room images can be rendered through the same
                        // request.
                        decoderFactory(SvgDecoder.Factory())
                    }.build(),
                    contentDescription = stringResource(R.string.cd_diffuser_room_size_indicator_image),
                    content = {
                        val state = painter.state.collectAsStateWithLifecycle()
                        Box(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The three fade blocks all read the same state value. At most one is
                            // visible at a time, and the Empty state shows none of them.
                            FadeAnimatedVisibility(
                                visible = state.value is AsyncImagePainter.State.Loading,
                                content = {
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.Center)
                                            .width(IntrinsicSize.Max),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        ProgressDotsTypingAnimation(
                                            modifier = Modifier.align(Alignment.Center)
                                        )
                                    }
                                },
                            )
                            FadeAnimatedVisibility(
                                visible = state.value is AsyncImagePainter.State.Success,
                                content = {
                                    image(this@SubcomposeAsyncImage.painter)
                                },
                                modifier = Modifier.align(Alignment.Center)
                            )
                            // Falls back to the bundled image only when a URL was given but failed to load
                            FadeAnimatedVisibility(
                                visible = state.value is AsyncImagePainter.State.Error && roomImageUrl.isNotEmpty(),
                                content = {
                                    image(painterResource(defaultImage))
                                },
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
@Composable
fun RoomProfileTopPartTemplate(
    topBarTitle: String?,
    title: String,
    description: String,
    onNavigationClick: (() -> Unit)?,
    onActionClick: (() -> Unit)?,
    isCompact: Boolean = false,
    hideImage: Boolean = false,
    image: @Composable () -> Unit,
) {
    val heightPercentForImage = 0.3f
    // The image area height is 30% of the current screen height in dp; for example, an 800 dp tall
    // screen gives a 240 dp image area.
    val imageHeight = LocalConfiguration.current.screenHeightDp.dp * heightPercentForImage
    // Arguments are positional: modifier, action click, navigation click, title, then style. A
    // null title is shown as an empty string.
    TopNavigationBar(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
            .padding(top = PuraTheme.globalDimens.paddingSmall),
        onActionClick,
        onNavigationClick,
        topBarTitle ?: "",
        PuraTheme.typography.navbarTitle
    )
    // When hideImage is true the image slot is never composed, so the text block sits directly
    // under the navigation bar.
    if (!hideImage)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(imageHeight)
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            image()
        }
    // Compact mode drops the title and description entirely and leaves only a fixed padding32 gap.
    if (isCompact)
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
    else
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    min = dimensionResource(id = R.dimen.room_profile_min_title_and_description_height),
                    max = dimensionResource(id = R.dimen.room_profile_max_title_and_description_height)
                )
                .wrapContentHeight()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding20))
            Text(text = title, style = PuraTheme.typography.bodyXLarge)
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(text = description, style = PuraTheme.typography.body)
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        }
}

/**
 * Gives the PURA_PLUS model 0 and PURA_MINI 1.2. Null and any other model fall through to 1.35.
 */
fun getShadowScaleFactor(diffuserModel: DiffuserModel?): Float {
    return when (diffuserModel) {
        DiffuserModel.PURA_PLUS -> 0f
        DiffuserModel.PURA_MINI -> 1.2f
        else -> 1.35f
    }
}

/**
 * Gives PURA_PLUS 0, PURA_MINI 0.7 and PURA_5 0.95. Null and any other model get 0.9.
 */
fun getShadowShapeRatio(diffuserModel: DiffuserModel?): Float {
    return when (diffuserModel) {
        DiffuserModel.PURA_PLUS -> 0f
        DiffuserModel.PURA_MINI -> 0.7f
        DiffuserModel.PURA_5 -> 0.95f
        else -> 0.9f
    }
}
