/*
 * Composable helpers that report screen size in dp from Compose locals. getActualScreenDimensions
 * picks one of three strategies by SDK level. On API 35 and up it takes the window container size
 * and adds the current system bar insets to the height. On API 30 to 34 it adds the root view's
 * bar insets to the configuration height, and below that it returns the configuration values
 * unchanged. getAvailableScreenHeight instead subtracts bar insets from the container height.
 */
package com.daldevio.designsystem.utility

import android.os.Build
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.systemBarsIgnoringVisibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.base.utility.pxToDp
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat as InsetsTypes

/**
 * Reads LocalConfiguration, so callers of the three getters at the end recompose when the
 * configuration changes.
 */
@Composable
private fun DeviceConfiguration() = LocalConfiguration.current

/**
 * Returns the actual screen dimensions in Dp, accounting for system bars.
 * Falls back to the configuration's dimensions on versions below Android 11.
 */
@Composable
fun getActualScreenDimensions(): Pair<Dp, Dp> {
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    
    // The API 35 check must come first, since any device passing it also passes the API 30 check.
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> {
            getScreenDimensionsForAndroid16()
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            getScreenDimensionsForAndroid11Plus()
        }
        else -> {
            configuration.screenWidthDp.dp to configuration.screenHeightDp.dp
        }
    }
}

/**
 * Returns the screen height available for content (excluding system bars) in Dp.
 * This is useful when you want to know the actual usable screen height.
 */
@Composable
fun getAvailableScreenHeight(): Float {
    val density: Density = LocalDensity.current
    val configuration = LocalWindowInfo.current
    val totalHeight = pxToDp(configuration.containerSize.height).dp
    // These insets count the bars even while hidden, so the result does not grow when the bars are
    // temporarily hidden.
    val systemBarsInsets = WindowInsets.systemBarsIgnoringVisibility
    val topInset = with(density) {
        systemBarsInsets.getTop(density).toDp()
    }
    val bottomInset = with(density) {
        systemBarsInsets.getBottom(density).toDp()
    }
    // For example, a 900dp container with 24dp top and 48dp bottom insets gives 828, returned as a
    // plain Float rather than a Dp.
    val availableHeight = totalHeight - topInset - bottomInset
    return availableHeight.value
}

/**
 * Android 11+ implementation: configuration height plus the root view's system bar insets.
 */
@Composable
private fun getScreenDimensionsForAndroid11Plus(): Pair<Dp, Dp> {
    var width: Dp
    var height: Dp
    
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val view = LocalView.current
    try {
        // Null when the view is not attached to a window; that case and any thrown exception both
        // reach the configuration fallback below.
        val insets = ViewCompat.getRootWindowInsets(view)
        if (insets != null) {
            val navigationBarInsets: Insets = insets.getInsets(InsetsTypes.Type.navigationBars())
            val systemBarInsets: Insets = insets.getInsets(InsetsTypes.Type.systemBars())
            
            width = configuration.screenWidthDp.dp
            // Only the height is widened: screenHeightDp 800 with bar insets of 24dp top and 48dp
            // bottom yields 872dp, while width stays at screenWidthDp.
            height = configuration.screenHeightDp.dp.let { 
                it + with(density) { systemBarInsets.top.toDp() } + 
                with(density) { systemBarInsets.bottom.toDp() }
            }
            
            return Pair(width, height)
        }
    } catch (e: Exception) {
        // Fall through to fallback
    }
    
    // Fallback if insets can't be obtained
    width = configuration.screenWidthDp.dp
    height = configuration.screenHeightDp.dp

    return Pair(width, height)
}

/**
 * API 35+ implementation: window container size plus the system bar insets.
 */
@Composable
private fun getScreenDimensionsForAndroid16(): Pair<Dp, Dp> {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    
    val real: Dp = pxToDp(windowInfo.containerSize.width).dp
    val realHeight = pxToDp(windowInfo.containerSize.height).dp

    // These insets follow current visibility, so hidden bars add nothing to the height.
    val p = WindowInsets.systemBars
    val topInset = with(density) { p.getTop(density).toDp() }
    val bottomInset = with(density) { p.getBottom(density).toDp() }

    val realHeightWithInset = realHeight + topInset + bottomInset

    return Pair(real, realHeightWithInset)
}

@Composable
fun getScreenDisplayMetrics() = DeviceConfiguration().densityDpi

/**
 * Raw configuration height in dp as an Int, with no inset adjustment.
 */
@Composable
fun getScreenHeight() = DeviceConfiguration().screenHeightDp

@Composable
fun getScreenWidth() = DeviceConfiguration().screenWidthDp
