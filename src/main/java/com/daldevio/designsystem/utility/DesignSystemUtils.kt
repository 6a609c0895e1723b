/*
 * Helpers for the design system: attaching a self-removing ComposeView to an activity, reading
 * float and font dimensions, scaling sizes against the device font scale, making one pager follow
 * another, turning <b> tags into styled spans, and dropping newly added newlines past a line
 * limit. The functions do not call each other, except that fontDimenResource uses scaledSp. Those
 * marked @Composable must run inside composition because they read LocalContext or LocalDensity.
 */
package com.daldevio.designsystem.utility

import android.app.Activity
import android.content.res.Configuration
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

/**
 * The content lambda receives a dismiss callback that removes this ComposeView from the activity's
 * content root.
 */
internal fun Activity.addContentToView(
    tag: String,
    content: @Composable (() -> Unit) -> Unit,
) {
    val rootView = findViewById<ViewGroup>(
        /* id = */
        android.R.id.content,
    )!!
    val composeView = ComposeView(
        /* context = */
        rootView.context,
    ).apply {
        this.tag = tag
        setContent {
            content {
                // Inside apply, this is the ComposeView, so calling the callback detaches the
                // overlay itself.
                rootView.removeView(
                    /* view = */
                    this,
                )
            }
        }
    }

    // A view with the same tag blocks the add, so repeated calls show one overlay, and the newly
    // built ComposeView is discarded.
    if (rootView.findViewWithTag<View>(tag) == null) {
        rootView.addView(composeView)
    }
}

/**
 * composable에서 float dimens를 받아오기 위한 함수.
 */
@Composable
@ReadOnlyComposable
internal fun floatDimenResource(
    @DimenRes id: Int,
): Float = with(LocalContext.current.resources) {
    // Passing true resolves resource references, and .float reads the data as a float, so the
    // resource must be defined as a float value.
    TypedValue().apply {
        getValue(id, this, true)
    }.float
}

/**
 * composable에서 font dimens를 받아오기 위한 함수.
 */
@Composable
@ReadOnlyComposable
internal fun fontDimenResource(
    @DimenRes id: Int,
): TextUnit = dimensionResource(
    id = id,
).value.sp.scaledSp

/**
 * 디바이스 fontScale 설정에 따라 sp를 스케일링 한다.
 *
 * - 100% -> scaledFontSize = sp / 1
 * - 115% -> scaledFontSize = sp / 1.15
 * - .....
 */
internal val TextUnit.scaledSp: TextUnit
    /**
     * Dividing by fontScale cancels the user's font scale. For example, 14 at fontScale 1.3
     * becomes about 10.77sp, which renders at the size of 14 unscaled.
     */
    @Composable
    @ReadOnlyComposable
    get() = (value / LocalDensity.current.fontScale).sp

/**
 * 디바이스 fontScale 설정에 따라 dp를 스케일링 한다.
 *
 * - 100% -> scaledFontSize = dp * 1
 * - 115% -> scaledFontSize = dp * 1.15
 * - .....
 */
internal val Dp.scaledWithFontScale: Dp
    /**
     * Multiplies instead, so a box grows with text. For example, 16dp at fontScale 1.15 becomes
     * 18.4dp.
     */
    @Composable
    @ReadOnlyComposable
    get() = (value * LocalDensity.current.fontScale).dp

/**
 * The comparison includes 360, so exactly 360dp counts as small.
 */
internal fun Configuration.isSmallScreenWidth() = smallestScreenWidthDp <= 360

/**
 * pagerState의 페이지와 스크롤 위치를 따라 움직이는 PagerState를 만든다.
 */
@Composable
internal fun rememberJointPagerState(pagerState: PagerState, initialPage: Int): PagerState {
    // The page count lambda reads the source pager, so both pagers always report the same count.
    val jointPager =
        rememberPagerState(
            pageCount = { pagerState.pageCount },
            initialPage = initialPage,
        )

    // The effect restarts when a different source state is passed. collectLatest cancels an
    // unfinished scrollToPage when a newer value arrives.
    LaunchedEffect(pagerState) {
        launch {
            snapshotFlow { pagerState.currentPageOffsetFraction }
                .collectLatest { jointPager.scrollToPage(pagerState.currentPage, it) }
        }
        launch {
            // The follower takes page changes only when no scroll is in progress, so they do not
            // fight the offset mirroring above.
            snapshotFlow { pagerState.currentPage }
                .filter { pagerState.isScrollInProgress.not() }
                .collectLatest { jointPager.scrollToPage(it) }
        }
    }

    return jointPager
}

internal fun String.toBoldedString(
    spanStyle: SpanStyle = SpanStyle(fontWeight = FontWeight.Medium)
): AnnotatedString {
    // The lazy group matches each <b>…</b> pair separately, and DOT_MATCHES_ALL lets a bold run
    // span lines. For example, "a<b>b</b>c" yields "abc" with "b" styled, while an unclosed <b>
    // stays literal text.
    val pattern = Regex("<b>(.*?)</b>", RegexOption.DOT_MATCHES_ALL)
    var start = 0
    val builder = AnnotatedString.Builder()

    pattern.findAll(this).forEach { result ->
        val inactiveText = substring(startIndex = start, endIndex = result.range.first)
        builder.append(text = inactiveText)
        val style = builder.pushStyle(style = spanStyle)
        try {
            builder.append(text = result.groupValues[1])
        } finally {
            builder.pop(style)
        }
        // Continues after the closing tag.
        start = result.range.last + 1
    }

    if (start < this.length) {
        builder.append(text = this.substring(startIndex = start))
    }

    return builder.toAnnotatedString()
}

/**
 * 새로 생긴 개행 문자를 뒤에서부터 제거해 maxLines를 넘지 않도록 한다.
 */
internal fun trimNewlineChars(
    originalValue: String,
    newValue: String,
    maxLines: Int,
): String {
    val originalNewlineCharIndexes = originalValue.indices.filter { originalValue[it] == '\n' }
    val newlineCharIndexes = newValue.indices.filter { newValue[it] == '\n' }

    // New newlines are found by index, so an old newline that shifted position also counts as new.
    val nonMatchingNewlineCharIndexes = newlineCharIndexes.minus(originalNewlineCharIndexes.toSet())
    // The line count is the newline count plus one, so the excess is newlines − maxLines + 1. For
    // example, with maxLines 2, "a\nb" becomes "a\nb\nc", the new-only index is [3], and the trim
    // count is 1, which gives "a\nbc".
    val trimCount = minOf(nonMatchingNewlineCharIndexes.size, maxOf(0, newlineCharIndexes.size - maxLines + 1))

    var newValue = newValue

    for (i in 1..trimCount)
        if (nonMatchingNewlineCharIndexes.isNotEmpty()) {
            // Deleting from the last index first keeps the earlier indexes valid.
            val deleteNewlineCharIndex = nonMatchingNewlineCharIndexes[nonMatchingNewlineCharIndexes.size - i]
            newValue = newValue.removeRange(deleteNewlineCharIndex, deleteNewlineCharIndex + 1)
        }

    return newValue
}
