/*
 * Shows an image that, when tapped or triggered from outside, grows into a full-screen overlay,
 * animating from where it sat on screen. ZoomableImage records its bounds in root coordinates at
 * each layout. Its trigger passes a composable built from those bounds to ZoomOverlayState.expand.
 * ZoomOverlay, placed at the app host, draws whatever content the state holds.
 * ZoomableFullscreenImage animates position, size and corner radius from those bounds to the full
 * screen, and its dismiss path calls onClose and then collapses the state.
 * rememberZoomOverlayState keeps one state per call site, so the host and the images can share it.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.daldevio.designsystem.utility.getActualScreenDimensions
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// ZoomOverlayState (the overlay state) is declared in ZoomOverlayState.kt.

/**
 * 앱 최상단(Host)에 배치할 오버레이 컨테이너
 */
@Composable
fun ZoomOverlay(state: ZoomOverlayState) {
    // Nothing is drawn while expandedContent is null; the zIndex of 1000 only orders this Box
    // above its siblings in the same parent.
    state.expandedContent?.let { content ->
        Box(modifier = Modifier.fillMaxSize().zIndex(1000f)) {
            content()
        }
    }
}

/**
 * 실제 확대된 이미지와 애니메이션을 담당하는 내부 컴포넌트
 */
@Composable
private fun ZoomableFullscreenImage(
    initialBounds: Rect,
    painter: Painter,
    scale: ContentScale,
    fullscreenContent: (@Composable (onClose: () -> Unit) -> Unit)?,
    onDismiss: () -> Unit
) {
    val density = LocalDensity.current
    // These dimensions become the target width and height of the animation below.
    val (screenWidth, screenHeight) = getActualScreenDimensions()
    
    // 엄청 부드러운 애니메이션 (1000ms)
    val smoothTween = tween<Dp>(durationMillis = 1000, easing = FastOutSlowInEasing)
    
    // appear 과정에서만 사용할 애니메이션 상태들
    val fullscreenAlpha = remember { Animatable(1f) }
    // The bounds are in pixels, so they are converted with the current density; a left edge of
    // 300px at density 2 starts X at 150.dp. remember fixes these starting values for the life of
    // this composition.
    val fullscreenX = remember { Animatable(with(density) { initialBounds.left.toDp() }, Dp.VectorConverter) }
    val fullscreenY = remember { Animatable(with(density) { initialBounds.top.toDp() }, Dp.VectorConverter) }
    // Width is right minus left, so bounds spanning 100px to 500px at density 2 start at 200.dp.
    val fullscreenWidth = remember { Animatable(with(density) { (initialBounds.right - initialBounds.left).toDp() }, Dp.VectorConverter) }
    val fullscreenHeight = remember { Animatable(with(density) { (initialBounds.bottom - initialBounds.top).toDp() }, Dp.VectorConverter) }
    // The corner radius starts at 16.dp and shrinks to 0.dp, so the rounded thumbnail turns into
    // square full-screen edges.
    val fullscreenCornerRadius = remember { Animatable(16.dp, Dp.VectorConverter) }

    // 등장 애니메이션 (Composition 시작 시 한 번만 실행)
    var animationPlayed by remember { mutableStateOf(false) }
    
    // Once the flag is set, later recompositions skip the effect entirely.
    if (!animationPlayed) {
        LaunchedEffect(Unit) {
            // coroutineScope returns only after all five launched animations finish; they share
            // one 1000 ms tween, so they move and end together.
            coroutineScope {
                launch { fullscreenX.animateTo(0.dp, smoothTween) }
                launch { fullscreenY.animateTo(0.dp, smoothTween) }
                launch { fullscreenWidth.animateTo(screenWidth, smoothTween) }
                launch { fullscreenHeight.animateTo(screenHeight, smoothTween) }
                launch { fullscreenCornerRadius.animateTo(0.dp, smoothTween) }
            }
            // This is reached only after every animation has completed.
            animationPlayed = true
        }
    }

    // 배경 터치 방지용 Box
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = fullscreenAlpha.value * 0.5f))
            .clickable { /* 터치 이벤트 차단 */ }
    )

    // fullscreen 이미지 및 커스텀 컨텐츠
    Box(
        modifier = Modifier
            .offset(fullscreenX.value, fullscreenY.value)
            .size(fullscreenWidth.value, fullscreenHeight.value)
            .clip(RoundedCornerShape(fullscreenCornerRadius.value))
            .zIndex(1001f)
            .alpha(fullscreenAlpha.value)
    ) {
        // The Image fills the animated Box, so the contentScale is applied again at each
        // intermediate size; with Crop the cropping shifts as the aspect ratio changes.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = scale
        )
        
        // 커스텀 컨텐츠가 있으면 표시
        fullscreenContent?.let { content ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The custom content gets onDismiss as its close callback, so a close control
                // inside it runs onClose and then collapse.
                content(onDismiss)
            }
        }
    }
}

/**
 * 이미지 표시 + 확대 기능
 */
@Composable
fun ZoomableImage(
    modifier: Modifier = Modifier,
    painter: Painter,
    scale: ContentScale = ContentScale.Crop,
    foreground: (@Composable () -> Unit)? = null,
    fullscreenContent: (@Composable (onClose: () -> Unit) -> Unit)? = null,
    zoomOverlayState: ZoomOverlayState,
    onClick: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    onZoomTrigger: ((() -> Unit) -> Unit)? = null
) {
    // This stays null until the first layout pass, and until then triggerZoom does nothing.
    var rootBounds by remember { mutableStateOf<Rect?>(null) }

    // The lambda is rebuilt only when one of these keys changes. rootBounds is read when the
    // lambda is called, so the latest bounds are used without rebuilding.
    val triggerZoom: () -> Unit = remember(scale, zoomOverlayState, painter, fullscreenContent, onClose) {
        {
            // The bounds read here become initialBounds, so moving the thumbnail later does not
            // move an overlay that is already open.
            rootBounds?.let { bounds ->
                zoomOverlayState.expand(bounds) {
                    // 기존의 ZoomableFullscreenImage 구조를 통해 실제 확대 컨텐츠를 전달
                    ZoomableFullscreenImage(
                        initialBounds = bounds,
                        painter = painter,
                        scale = scale,
                        fullscreenContent = fullscreenContent,
                        onDismiss = {
                            onClose?.invoke()
                            zoomOverlayState.collapse()
                        }
                    )
                }
            }
        }
    }

    // Each time triggerZoom is rebuilt, the new lambda is handed to onZoomTrigger again, so
    // outside callers hold the current one.
    LaunchedEffect(triggerZoom) {
        onZoomTrigger?.invoke(triggerZoom)
    }

    Box(
        modifier = modifier
            .onGloballyPositioned {
                // This runs after each layout pass, so the recorded bounds follow scrolling or
                // resizing.
                rootBounds = it.boundsInRoot()
            }
            // 최소한의 클릭 지원
            .clickable {
                // onClick runs before the zoom starts.
                onClick?.invoke()
                triggerZoom()
            }
    ) {
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = scale
        )
        
        // The foreground is centred over the image inside the clickable Box.
        foreground?.let {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                it()
            }
        }
    }
}

/**
 * The state is created once and kept across recompositions at this call site.
 */
@Composable
fun rememberZoomOverlayState() = remember { ZoomOverlayState() }
