package unnamed

import android.util.TypedValue
import androidx.annotation.DimenRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * dimen 리소스 값을 변환 없이 float으로 읽는 floatDimenResource
 */
@Composable
fun floatDimenResource(@DimenRes id: Int): Float {
    val context = LocalContext.current
    val value = TypedValue()
    // Passing true resolves resource references, so the final value is read rather than the
    // reference itself.
    context.resources.getValue(id, value, true)
    return value.float
}

/**
 * dimen 리소스 값을 sp로 바꾼 뒤 글씨 배율만큼 보정하는 fontDimenResource
 */
@Composable
fun fontDimenResource(@DimenRes id: Int): TextUnit = dimensionResource(id).value.sp.scaledSp

/**
 * sp 값을 현재 글씨 배율로 나누어 주는 scaledSp
 * - 예시 : 400 sp / 1.15(1.15x) = 약 347
 */
val TextUnit.scaledSp: TextUnit
    /**
     * Dividing by fontScale cancels the scaling that sp applies again when drawn, so text keeps
     * its 1.0x size.
     */
    @Composable
    get() = (value / LocalDensity.current.fontScale).sp

/**
 * dp 값에 현재 글씨 배율을 곱해 주는 scaledWithFontScale
 */
val Dp.scaledWithFontScale: Dp
    /**
     * Multiplying by fontScale lets a container grow with enlarged text; at 1.3x, 40 dp becomes 52
     * dp.
     */
    @Composable
    get() = value.dp * LocalDensity.current.fontScale

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun rememberJointPagerState(
    pagerState: PagerState,
    initialPage: Int,
): PagerState {
    // The page count is read through the lambda, so it follows pagerState whenever that count
    // changes.
    val jointPagerState = rememberPagerState(
        initialPage = initialPage,
        initialPageOffsetFraction = 0f,
        pageCount = { pagerState.pageCount }
    )

    // Keyed on pagerState, so both collectors restart when a different state is passed in.
    LaunchedEffect(pagerState) {
        launch {
            // Mirrors the drag offset frame by frame; collectLatest cancels a scroll still running
            // when a newer fraction arrives.
            snapshotFlow { pagerState.currentPageOffsetFraction }
                .collectLatest { fraction ->
                    jointPagerState.scrollToPage(pagerState.currentPage, fraction)
                }
        }
        launch {
            // Only settled page changes are animated; the filter drops pages reached mid-drag,
            // which the offset mirror already follows.
            snapshotFlow { pagerState.currentPage }
                .filter { !pagerState.isScrollInProgress }
                .collectLatest { page ->
                    jointPagerState.animateScrollToPage(page)
                }
        }
    }
    return jointPagerState
}

fun String.parseBoldTags(): AnnotatedString {
    // The lazy match pairs each <b> with the nearest </b>, and DOT_MATCHES_ALL lets bold text span
    // newlines. An unclosed <b> stays literal text.
    val boldRegex = Regex("<b>(.*?)</b>", RegexOption.DOT_MATCHES_ALL)
    var lastIndex = 0
    val annotatedString = buildAnnotatedString {
        boldRegex.findAll(this@parseBoldTags).forEach { matchResult ->
            // <b> 태그 이전 텍스트 추가
            append(this@parseBoldTags.substring(lastIndex, matchResult.range.first))

            // <b> 태그 내부 텍스트 추가 (BOLD 처리)
            withStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold)
            ) {
                append(matchResult.groupValues[1])
            }

            // 마지막 인덱스 업데이트
            lastIndex = matchResult.range.last + 1
        }

        // 마지막 `</b>` 이후 텍스트 추가
        if (lastIndex < this@parseBoldTags.length) {
            append(this@parseBoldTags.substring(lastIndex))
        }
    }
    return annotatedString

}

fun replaceTrailingLines(originalValue: String, newValue: String, trailingLinesToKeep: Int = 1) : String {
    val originalNewLineIndices = originalValue.indices.filter { originalValue[it] == '\n'}
    val newNewLineIndices = newValue.indices.filter { newValue[it] == '\n'}

    // Only newValue's newline indices, in ascending order; removals read from the end of this
    // list, so earlier indices stay valid.
    val allKeepNewLineIndices = newNewLineIndices
    // Number of removals: with 3 newlines in newValue and trailingLinesToKeep 1, three are
    // removed.
    val startIndexToRemove = newNewLineIndices.size - trailingLinesToKeep + 1

    var valueProgress = newValue
    // Nothing is removed when the count is zero or less, or newValue has no newline.
    if (startIndexToRemove > 0 && allKeepNewLineIndices.isNotEmpty()) {
        for(index in 1..startIndexToRemove) {
            val removedNewLineIndex = allKeepNewLineIndices[allKeepNewLineIndices.size - index]
            valueProgress = valueProgress.removeRange(removedNewLineIndex,removedNewLineIndex + 1)
        }
    }

    return valueProgress
}
