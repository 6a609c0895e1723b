/*
 * Standalone string, currency and Compose helpers. The string extensions are pure transformations.
 * One composable checks window insets before each draw to track keyboard visibility. The other
 * pairs a nested scroll connection with a function that holds an action back until a fling ends.
 */
package com.daldevio.baseui.utility

import android.content.Context
import android.icu.text.NumberFormat
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Velocity
import com.daldevio.base.utility.EmojiString
import kotlinx.coroutines.delay
import androidx.core.view.WindowInsetsCompat as InsetsTypes
import com.daldevio.base.R
import androidx.core.view.ViewCompat
import java.math.BigDecimal
import java.util.Locale

/**
 * Strips every colon, so "AA:BB" becomes "AABB"; text without colons is returned unchanged.
 */
fun String.removeColons(): String {
    return if (contains(":")) {
        replace(":", "")
    } else {
        this
    }
}

/**
 * Splits into two-character chunks joined by colons, so "AABBCC" becomes "AA:BB:CC"; an odd length
 * leaves a one-character last chunk.
 */
fun String.joinFirstTwoParts(): String {
    return chunked(2).joinToString(":")
}

fun String.joinFirstTwoSegments(): String {
    return chunked(2).joinToString(":")
}

fun String.padVersionToThreeParts(): String {
    val dotCount = count { it == '.' }
    return when (dotCount) {
        0 -> "$this.0.0"
        1 -> "$this.0"
        2 -> this
        else -> split(".").take(3).joinToString(".")
    }
}

fun getScheduleName(
    context: Context,
    scheduleId: String,
    nameEmojiString: EmojiString?
): String {
    // The index is one-based: id "0" gives 1, and a non-numeric id also falls back to 1.
    val index = scheduleId.toIntOrNull()?.plus(1) ?: 1
    return nameEmojiString?.value ?: context.getString(R.string.schedule_default_name, index)
}

@Composable
fun keyboardAsState(): State<Boolean> {
    val view = LocalView.current
    var isKeyboardVisible by remember { mutableStateOf(false) }
    val windowInfo = LocalWindowInfo.current

    // Keyed on the window info, so a new window disposes the old listener and registers a fresh
    // one.
    DisposableEffect(windowInfo) {
        // Re-reads the keyboard visibility from the root window insets before every draw
        val listener = ViewTreeObserver.OnPreDrawListener {
            val rootWindowInsets = ViewCompat.getRootWindowInsets(view)
            isKeyboardVisible = rootWindowInsets != null &&
                rootWindowInsets.isVisible(InsetsTypes.Type.ime())
            true
        }

        view.viewTreeObserver.addOnPreDrawListener(listener)

        // Returned as the effect result, so disposal unregisters the listener.
        PreDrawListenerRemover(view, listener)
    }

    return rememberUpdatedState(isKeyboardVisible)
}

fun String.capitalizeWords(locale: Locale = Locale.getDefault()): String {
    // Splits on single spaces, so runs of spaces are kept and only lower-case first letters
    // change: "hello  World" becomes "Hello  World".
    return split(" ").joinToString(" ") { word -> capitalizeWord(locale, word) }
}

private fun capitalizeWord(locale: Locale, word: String): String {
    return word.replaceFirstChar { firstChar ->
        if (firstChar.isLowerCase()) firstChar.uppercase(locale) else firstChar.toString()
    }
}

/**
 * Defaults to the US locale rather than the device's, unless a locale is passed.
 */
fun BigDecimal.formatCurrency(locale: Locale = Locale.US): String {
    return NumberFormat.getCurrencyInstance(locale).format(this)
}

@Composable
fun rememberScrollAwareAction(): Pair<NestedScrollConnection, (() -> Unit) -> Unit> {
    val isScrolling = remember { mutableStateOf(false) }
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }

    val connection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Any vertical delta marks scrolling; returning zero consumes nothing, so the
                // scroll passes through untouched.
                if (available.y != 0f) isScrolling.value = true
                return Offset.Zero
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                isScrolling.value = false
                pendingAction.value?.let {
                    // The deferred action runs 50 ms after the fling ends, and then the slot is
                    // cleared.
                    delay(50)
                    it.invoke()
                }
                pendingAction.value = null
                return super.onPostFling(consumed, available)
            }
        }
    }

    // Runs the action now when idle; during a scroll it replaces any earlier deferred action, so
    // only the latest one runs.
    val runOrDefer: (() -> Unit) -> Unit = remember {
        { action ->
            if (!isScrolling.value) action.invoke() else pendingAction.value = action
        }
    }

    return connection to runOrDefer
}
