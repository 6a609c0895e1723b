package com.daldevio.designsystem.utility

import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.layout.systemBarsIgnoringVisibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Padding ignores bar visibility, so content keeps the same inset when bars are hidden and never
 * slides under them when they reappear.
 */
@Composable
fun EdgeToEdgeScreenWrapper(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(getSystemBarsPadding())
    ) {
        content()
    }
}

@Composable
fun getSystemBarsPadding(): PaddingValues {
    // Use systemBarsIgnoringVisibility to always reserve space for system bars
    // This maintains consistent content padding regardless of bar visibility
    return WindowInsets.systemBarsIgnoringVisibility.asPaddingValues()
}

/**
 * Returns one height in dp, not a pair of dimensions: the window height minus the status bar.
 */
@Composable
fun getScreenDimensionsWithoutStatusBar(): Dp {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Read so the value is recomputed on configuration changes.
    val configuration = LocalConfiguration.current
    val screenHeightPx: Int

    // Use the modern API on Android 11+ and fall back to the old one on older versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics
        // These bounds cover the whole window, including the areas under the system bars.
        screenHeightPx = windowMetrics.bounds.height()
    } else {
        // NOTE: This method can be incorrect due to navigation bar space.
        screenHeightPx = context.resources.displayMetrics.heightPixels
    }

    // Convert the physical pixel height to dp and subtract the status bar height for a correct, safe-area height.
    return with(density) {
        // Example: 2400px at density 3 is 800dp; minus a 24dp status bar gives 776dp.
        screenHeightPx.toDp() - getStatusBarHeight()
    }
}

/**
 * Returns the height of the Android status bar in Dp.
 */
@Composable
fun getStatusBarHeight(): Dp {
    val density = LocalDensity.current

    // Get the status bar height in pixels from the window insets.
    val statusBarHeightPx = WindowInsets.statusBarsIgnoringVisibility.getTop(density)

    // Convert the pixel value to Dp.
    return with(density) {
        statusBarHeightPx.toDp()
    }
}

/**
 * Returns the height of the Android navigation bar in Dp.
 */
@Composable
fun getNavigationBarHeight(): Dp {
    // Bottom padding of the navigation bar insets, already in Dp.
    return WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
}

/**
 * Checks if the device is using gesture navigation by comparing
 * the height of the navigation bar inset with a typical threshold.
 */
@Composable
fun isGestureNavigation(): Boolean {
    // Both the inset and the threshold are compared in pixels, so they must use the same density.
    val density = LocalDensity.current
    // Get the height of the navigation bar from the system insets.
    val navigationBarHeight = WindowInsets.navigationBars.getBottom(density)

    // 3-button nav is ~48dp tall, while gestures are usually ~20dp.
    // We use a conservative threshold of 40dp to be safe.
    val gestureNavThreshold = with(density) { 40.dp.toPx() }

    // A device with no navigation bar reports 0 and counts as gesture navigation. Example: at
    // density 3 the threshold is 120px.
    return navigationBarHeight < gestureNavThreshold
}
