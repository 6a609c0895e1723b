/*
 * Renders a full-screen video player whose frames are drawn into a TextureView surface. Over the
 * video it shows playback, seek, volume, rotate and close controls. VideoPlayerScreen collects
 * VideoPlayerViewModel's player state, passes the TextureView's Surface to the view model as it is
 * created and destroyed, and forwards every control callback to view-model methods. Whether the
 * volume panel is open and whether the layout is rotated live only in the composition. Rotation
 * only changes how things are drawn: the video is turned by a texture transform and each control
 * group by a 90-degree graphicsLayer, while alignments and offsets move the groups to other screen
 * edges. Entering calls initialize and tells the auto-pairing view model the main screen was left;
 * closing or pressing back calls cleanup and reports the main screen entered again.
 */
package com.daldevio.explore.inspire

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.slider.DefaultPuraSliderColors
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.components.slider.PuraSliderColors
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import org.koin.compose.currentKoinScope
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.base.R
import unnamed.VideoPlayerIcons
import unnamed.PlayerState as VideoPlayerUiState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner as ViewModelStoreOwnerLocal

/**
 * The caller must supply the player view model, while the auto-pairing one defaults to a Koin
 * lookup. Draw order matters here: the video comes first, then a full-size transparent tap target,
 * then the controls on top, so the controls receive touches before the tap target does.
 */
@Composable
fun VideoPlayerScreen(
    title: String,
    videoUrl: String,
    onClose: () -> Unit,
    viewModel: VideoPlayerViewModel,
    autoPairingViewModel: AutoPairingViewModel = run {
        // Evaluated only when the caller omits autoPairingViewModel. It throws
        // IllegalStateException with this message if no ViewModelStoreOwner is in the composition.
        // Otherwise it resolves the instance through Koin against that owner's ViewModelStore and
        // the current Koin scope.
        val owner = checkNotNull(ViewModelStoreOwnerLocal.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        resolveViewModel(
            AutoPairingViewModel::class,
            owner.viewModelStore,
            null,
            defaultExtras(owner),
            null,
            currentKoinScope(),
            null,
        )
    },
) {
    val context = LocalContext.current
    // Each state the view model emits recomposes the screen. The same uiState drives the spinner,
    // control visibility, play/pause icon, seek progress, time labels and volume icon.
    val uiState by viewModel.playerState.collectAsState()
    // Held with remember rather than in the view model, so this flag and rotate start as false
    // each time the screen enters composition.
    var showVolumeSlider by remember { mutableStateOf(false) }
    var rotate by remember { mutableStateOf(false) }

    // Keyed on videoUrl, so it runs on first composition and again only if a different URL is
    // passed; the player is initialized before auto-pairing is notified.
    LaunchedEffect(videoUrl) {
        viewModel.initialize(videoUrl, context)
        autoPairingViewModel.onMainScreenLeft(true)
    }

    // Intercepts system back so the player is released through cleanup before the caller navigates
    // away, then reports the main screen as entered again.
    BackHandlerEffect {
        viewModel.cleanup()
        onClose()
        autoPairingViewModel.onMainScreenEntered()
    }

    // The status-bar and navigation-bar padding keeps video and controls clear of system bars,
    // while the black background fills everything else.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.Black)
            .padding(top = getStatusBarHeight(), bottom = getNavigationBarHeight()),
    ) {
        // The Surface is not stored here; both surface events go straight to the view model, which
        // therefore holds the current Surface, or has it reset once the texture is destroyed.
        VideoPlayerContent(
            uiState = uiState,
            rotate = rotate,
            onSurfaceAvailable = { surface -> viewModel.setSurface(surface) },
            onSurfaceDestroyed = { viewModel.resetSurface() },
        )

        // Any tap that no control above consumes lands here and flips controlsVisible in the view
        // model; the controls appear or disappear when the next state arrives.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.Transparent)
                .clickable { viewModel.toggleControls() },
        )
        if (uiState.controlsVisible) {
            VideoControls(
                state = uiState,
                rotate = rotate,
                showVolumeSlider = showVolumeSlider,
                onShowVolumeSliderChange = { value -> showVolumeSlider = value },
                onRotate = { value -> rotate = value },
                onClose = {
                    viewModel.cleanup()
                    autoPairingViewModel.onMainScreenEntered()
                    onClose()
                },
                onPlayPause = viewModel::togglePlayPause,
                onRewind = viewModel::rewind,
                onFastForward = viewModel::fastForward,
                onSeek = viewModel::seekToProgress,
                onVolumeChange = viewModel::setVolume,
                title = title,
            )
        }
    }

    // LaunchedEffect also fires on first composition with rotate false, so onRotationChanged runs
    // once at start and again after every toggle.
    LaunchedEffect(rotate) {
        viewModel.onRotationChanged()
    }
}

/**
 * Hosts the TextureView that video frames are rendered into and layers the loading spinner over
 * it.
 */
@Composable
private fun VideoPlayerContent(
    uiState: VideoPlayerUiState,
    rotate: Boolean,
    onSurfaceAvailable: (Surface) -> Unit,
    onSurfaceDestroyed: () -> Unit,
) {
    // Fills the available space and asks for a 16:9 shape within it; the TextureView inside
    // matches this box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .aspectRatio(ratio = 16f / 9f),
    ) {
        // factory builds the TextureView once per view instance, while update runs again on
        // recomposition with a new rotate value to replace the transform.
        AndroidView(
            factory = { context ->
                TextureView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )

                    // Declaring the view opaque means nothing behind it is blended in, so the
                    // video is drawn over the black backdrop without transparency.
                    isOpaque = true
                    // TextureView renders only in a hardware-accelerated window, so the view is
                    // given a hardware layer.
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)

                    surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                        override fun onSurfaceTextureAvailable(
                            st: SurfaceTexture,
                            width: Int,
                            height: Int,
                        ) {
                            // A new Surface wraps the SurfaceTexture each time one becomes
                            // available, so a recreated texture hands the view model a fresh
                            // Surface.
                            onSurfaceAvailable(Surface(st))
                        }

                        override fun onSurfaceTextureSizeChanged(
                            st: SurfaceTexture,
                            w: Int,
                            h: Int,
                        ) {
                        }

                        // Resetting first lets the view model stop rendering into the Surface.
                        // Returning true tells TextureView to release the SurfaceTexture itself
                        // after this callback.
                        override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                            onSurfaceDestroyed()
                            return true
                        }

                        override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { textureView ->
                val matrix = Matrix()
                if (rotate) {
                    // Turns the frame 90 degrees about the view centre, so its horizontal and
                    // vertical extents swap.
                    matrix.setRotate(90f, textureView.width / 2f, textureView.height / 2f)
                    // Scales by width over height about the same centre. For a 1080x608 view the
                    // scale is about 1.776: the rotated frame spans 608 px across, which scales to
                    // 1080, and 1080 px down, which scales to about 1918.
                    val scale = textureView.width.toFloat() / textureView.height.toFloat()
                    matrix.postScale(scale, scale, textureView.width / 2f, textureView.height / 2f)
                } else {
                    // A fresh Matrix is already identity; setting it undoes any earlier rotation
                    // when rotate turns false.
                    matrix.reset()
                }
                textureView.setTransform(matrix)
            },
        )

        // Declared after the video, so the spinner draws on top of the last frame while loading.
        if (uiState.isLoading) {
            LoadingIndicator()
        }
    }
}

@Composable
private fun LoadingIndicator() {
    // Centres a small spinner over the whole video area, using theme colour and a medium stroke.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(PuraTheme.globalDimens.progressBarSizeSmall),
            color = PuraTheme.colors.background,
            strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium),
        )
    }
}

/**
 * Places five control groups in one full-size box. rotate moves each group to another edge, while
 * each inner composable turns its own content by 90 degrees.
 */
@Composable
private fun VideoControls(
    state: VideoPlayerUiState,
    rotate: Boolean,
    showVolumeSlider: Boolean,
    onShowVolumeSliderChange: (Boolean) -> Unit,
    onRotate: (Boolean) -> Unit,
    onClose: () -> Unit,
    onPlayPause: () -> Unit,
    onRewind: () -> Unit,
    onFastForward: () -> Unit,
    onSeek: (Float) -> Unit,
    onVolumeChange: (Float) -> Unit,
    title: String,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Aligned to the top-right corner when rotated and the top-left otherwise. The empty
        // clickable consumes taps around the button so they do not reach the toggle target
        // underneath.
        Box(
            modifier = Modifier
                .align(if (rotate) Alignment.TopEnd else Alignment.TopStart)
                .clickable { }
        ) {
            CloseButton(
                onClick = onClose,
                modifier = Modifier
                    .graphicsLayer { rotationZ = if (rotate) 90f else 0f }
                    .padding(PuraTheme.globalDimens.paddingLarge),
                tint = Color.White,
            )
        }


        // Sits at the bottom-right when rotated, nudged right by paddingLarge, and at the
        // top-right otherwise; the empty clickable again keeps stray taps from hiding the
        // controls.
        Box(
            modifier = Modifier
                .align(if (rotate) Alignment.BottomEnd else Alignment.TopEnd)
                .padding(bottom = PuraTheme.globalDimens.paddingLarge)
                .offset(x = if (rotate) PuraTheme.globalDimens.paddingLarge else PuraTheme.globalDimens.paddingNone)
                .clickable { }
        ) {
            TopRightControls(
                rotate = rotate,
                volume = state.volume,
                onRotateClick = { onRotate(!rotate) },
                onVolumeClick = { onShowVolumeSliderChange(!showVolumeSlider) },
            )
        }

        // The panel uses the same alignment as the top-right icons so it appears beside the volume
        // button. When rotated it is shifted left by padding32.
        if (showVolumeSlider) {
            Box(
                modifier = Modifier
                    .align(if (rotate) Alignment.BottomEnd else Alignment.TopEnd)
                    .offset(x = if (rotate) -PuraTheme.globalDimens.padding32 else PuraTheme.globalDimens.paddingNone)
            ) {
                VolumeSlider(
                    rotate = rotate,
                    volume = state.volume,
                    onVolumeChange = onVolumeChange,
                )
            }
        }

        // Center play controls
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .clickable { }
        ) {
            // Stays centred in both orientations; only the button row itself is turned.
            PlayControls(
                rotate = rotate,
                isPlaying = state.isPlaying,
                onPlayPause = onPlayPause,
                onRewind = onRewind,
                onFastForward = onFastForward
            )
        }
        // Moves from the bottom-left to the centre-left edge when rotated. This wrapper has no
        // empty clickable, so taps on the title or time labels reach the toggle target.
        Box(
            modifier = Modifier
                .align(if (rotate) Alignment.CenterStart else Alignment.BottomStart)
        ) {
            BottomControls(
                rotate = rotate,
                state = state,
                onSeek = onSeek,
                title = title,
            )
        }

    }
}

/**
 * Preview of the upright layout with the volume panel closed and no-op callbacks.
 */
@Composable
@Preview
fun VideoControlsPreview() {
    PuraTheme {
        VideoControls(
            state = VideoPlayerUiState.preview,
            rotate = false,
            onRotate = {},
            onClose = {},
            onPlayPause = {},
            onRewind = {},
            onFastForward = {},
            onSeek = {},
            onVolumeChange = {},
            title = "Video Title",
            showVolumeSlider = false,
            onShowVolumeSliderChange = {},
        )
    }
}

/**
 * Preview of the rotated layout, so the swapped alignments and offsets can be checked beside the
 * upright one.
 */
@Composable
@Preview
fun VideoControlsPreviewRotated() {
    PuraTheme {
        VideoControls(
            state = VideoPlayerUiState.preview,
            rotate = true,
            onRotate = {},
            onClose = {},
            onPlayPause = {},
            onRewind = {},
            onFastForward = {},
            onSeek = {},
            onVolumeChange = {},
            title = "Video Title",
            showVolumeSlider = false,
            onShowVolumeSliderChange = {},
        )
    }
}

/**
 * Holds the rotate button and the volume button; the volume icon reflects the current level.
 */
@Composable
private fun TopRightControls(
    rotate: Boolean,
    volume: Float,
    onRotateClick: () -> Unit,
    onVolumeClick: () -> Unit,
) {
    // graphicsLayer comes before padding, so the padding sits inside the rotated layer and turns
    // with the icons.
    Box(
        modifier = Modifier
            .graphicsLayer { rotationZ = if (rotate) 90f else 0f }
            .padding(PuraTheme.globalDimens.paddingLarge)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onRotateClick,
                content = VideoPlayerIcons.rotateIcon,
            )

            IconButton(
                onClick = onVolumeClick,
            ) {
                Icon(
                    painter = painterResource(
                        when {
                            volume == 0f -> R.drawable.ic_volume_mute
                            volume < 0.5f -> R.drawable.ic_volume_low
                            else -> R.drawable.ic_volume_high
                        }
                    ),
                    contentDescription = stringResource(R.string.cd_video_player_volume_control),
                    modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
                    tint = Color.White
                )
            }
        }
    }
}

/**
 * The rewind, play/pause and fast-forward buttons are spaced 16 apart. The 72-sized play button is
 * larger than the 56-sized seek buttons.
 */
@Composable
private fun PlayControls(
    rotate: Boolean,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onRewind: () -> Unit,
    onFastForward: () -> Unit,
) {
    Box(
        modifier = Modifier
            .graphicsLayer { rotationZ = if (rotate) 90f else 0f }
            .padding(PuraTheme.globalDimens.paddingLarge)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(space = dimensionResource(R.dimen.space_16)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = onRewind,
                modifier = Modifier.size(dimensionResource(R.dimen.padding_56)),
                content = VideoPlayerIcons.rewindIcon,
            )

            IconButton(
                onClick = onPlayPause,
                modifier = Modifier.size(dimensionResource(R.dimen.padding_72)),
            ) {
                // Shows pause while playing and play otherwise, so the icon names the action a tap
                // will trigger.
                Icon(
                    painter = painterResource(
                        if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play,
                    ),
                    contentDescription = stringResource(R.string.cd_video_player_play_pause),
                    modifier = Modifier.size(dimensionResource(R.dimen.video_player_icon_size_large)),
                    tint = Color.White,
                )
            }

            IconButton(
                onClick = onFastForward,
                modifier = Modifier.size(dimensionResource(R.dimen.padding_56)),
                content = VideoPlayerIcons.fastForwardIcon,
            )
        }
    }
}

/**
 * Shows the title, a seek slider and the current and total times. When rotated, the group turns
 * and is pushed along its rotated axis.
 */
@Composable
private fun BottomControls(
    rotate: Boolean,
    state: VideoPlayerUiState,
    onSeek: (Float) -> Unit,
    title: String,
) {
    val localDensity = LocalDensity.current
    // This is the whole screen width from the configuration, not this box's width, so the offset
    // does not depend on the box's own layout.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    Box(
        modifier = Modifier
            .graphicsLayer { rotationZ = if (rotate) 90f else 0f }
            .then(
                if (rotate) {
                    // Offset by a quarter of the screen width, for example 90dp on a 360dp screen.
                    // Because it follows graphicsLayer, it moves along the rotated axis.
                    Modifier.offset(y = screenWidth.div(4f))
                } else {
                    Modifier
                }
            )
            .padding(PuraTheme.globalDimens.paddingLarge)
    ) {
        Column(
            verticalArrangement = if (rotate) Arrangement.Bottom else Arrangement.Center,
            horizontalAlignment = if (rotate) Alignment.CenterHorizontally else Alignment.Start
        ) {

            Text(
                title,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                style = PuraTheme.typography.body.copy(fontWeight = FontWeight.Medium),
            )

            // remember keeps one colours instance across recompositions instead of creating a new
            // one each time.
            val colors = remember { defaultSliderColors() }
            // progress is treated as a fraction from 0 to 1. Dragging to a quarter of the track
            // passes 0.25 unchanged to onSeek.
            PuraSlider(
                value = state.progress,
                onValueChange = onSeek,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = dimensionResource(R.dimen.space_8)),
                valueRange = 0f..1f,
                colors = colors
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = state.currentTime,
                    color = Color.LightGray,
                    style = PuraTheme.typography.bodySmall
                )

                // The weighted spacer takes all leftover width, pushing the duration label to the
                // far end of the row.
                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = state.duration,
                    color = Color.LightGray,
                    style = PuraTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Dark rounded panel with a 0-to-1 volume slider. Its outer padding changes with rotate so it
 * lands beside the volume button in either layout.
 */
@Composable
private fun VolumeSlider(
    rotate: Boolean,
    volume: Float,
    onVolumeChange: (Float) -> Unit,
) {
    val gap = PuraTheme.globalDimens.paddingLarge
    // Padding placed before graphicsLayer is in screen space. When rotated, the end gap shrinks to
    // paddingNormal and the bottom gap grows by padding_56 beyond paddingLarge.
    val endPadding = if (rotate) PuraTheme.globalDimens.paddingNormal else gap
    val bottomPadding = if (rotate) gap + dimensionResource(R.dimen.padding_56) else 0.dp
    val sliderColor = remember { defaultSliderColors() }
    // Upright, the panel is pushed down by padding72 below the top edge it shares with the
    // top-right icons; rotated, it gets no top padding.
    val verticalPadding = if (rotate) PuraTheme.globalDimens.paddingNone else PuraTheme.globalDimens.padding72
    Box(
        modifier = Modifier
            .padding(top = verticalPadding, end = endPadding, bottom = bottomPadding)
            .graphicsLayer { rotationZ = if (rotate) 90f else 0f }
            .background(
                color = Color.Black.copy(alpha = 0.8f),
                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_large))
            )
            .clickable { }
            .padding(dimensionResource(R.dimen.padding_normal))
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Volume",
                modifier = Modifier.padding(bottom = dimensionResource(R.dimen.space_8)),
                color = Color.White,
                style = PuraTheme.typography.bodySmall
            )

            // Uses the same 0-to-1 range as the icon thresholds in TopRightControls, so a value
            // set here picks the matching icon.
            PuraSlider(
                value = volume,
                onValueChange = onVolumeChange,
                modifier = Modifier.width(dimensionResource(R.dimen.video_player_volume_slider_width)),
                valueRange = 0f..1f,
                colors = sliderColor
            )
        }
    }
}

/**
 * Both sliders share this palette: white thumb and progress on a dark grey track, with every
 * disabled colour at 60% alpha. Each call builds a new instance, which is why callers wrap it in
 * remember.
 */
private fun defaultSliderColors(): PuraSliderColors = DefaultPuraSliderColors(
    thumbColor = Color.White,
    trackColor = Color.DarkGray,
    progressTrackColor = Color.White,
    errorTrackColor = Color.White,
    disabledThumbColor = Color.White.copy(alpha = 0.6f),
    disabledTrackColor = Color.DarkGray.copy(alpha = 0.6f),
    disableErrorTrackColor = Color.White.copy(alpha = 0.6f),
    disabledProgressTrackColor = Color.White.copy(alpha = 0.6f)
)
