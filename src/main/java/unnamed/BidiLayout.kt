/*
 * Splits the layout's text into newline-terminated paragraphs and builds a java.text.Bidi for each
 * paragraph only when it is first needed, then caches it. Each paragraph Bidi uses the layout's
 * base direction for that paragraph. It is sliced with createLineBidi to answer questions about
 * runs and caret positions on each line, so offsets move between text, paragraph and line
 * coordinates.
 */
package unnamed

import android.text.Layout
import android.text.TextUtils
import java.text.Bidi

class BidiLayout(
    val layout: Layout,
) {
    /**
     * Exclusive end offset of each paragraph, newline included; "ab\ncd" gives [3, 5] and empty
     * text gives [0], so there is always at least one entry.
     */
    val lineEnds: MutableList<Int>
    val bidiCache: MutableList<Bidi?>
    /**
     * Tells a paragraph whose Bidi was computed as null apart from one not yet computed.
     */
    val bidiComputed: BooleanArray
    /**
     * Counts paragraphs, not layout lines.
     */
    val lineCount: Int
    var charBuffer: CharArray? = null

    /**
     * A trailing newline ends the loop without adding an empty last paragraph, so "ab\n" gives
     * [3].
     */
    init {
        lineEnds = ArrayList()
        var i = 0
        do {
            i = layout.text.indexOf('\n', i).let {
                if (it < 0) layout.text.length else it + 1
            }
            lineEnds.add(i)
        } while (i < layout.text.length)

        val size = lineEnds.size
        bidiCache = ArrayList(size)
        for (j in 0 until size) {
            bidiCache.add(null)
        }
        bidiComputed = BooleanArray(lineEnds.size)
        lineCount = lineEnds.size
    }

    fun getLineStartOffset(line: Int): Int {
        return if (line == 0) 0 else lineEnds[line - 1]
    }

    /**
     * Null means the paragraph needs no reordering or resolves to one run; either way the result
     * is computed once per paragraph.
     */
    fun getParagraphBidi(line: Int): Bidi? {
        if (bidiComputed[line]) return bidiCache[line]

        val start = if (line == 0) 0 else lineEnds[line - 1]
        val end = lineEnds[line]
        val length = end - start

        // A reused buffer may be longer than the paragraph, so every use below is bounded by
        // length.
        val text = charBuffer?.takeIf { it.size >= length } ?: CharArray(length)
        TextUtils.getChars(layout.text, start, end, text, 0)

        val bidi = if (Bidi.requiresBidi(text, 0, length)) {
            Bidi(text, 0, null, 0, length, if (isRtlParagraph(line)) Bidi.DIRECTION_RIGHT_TO_LEFT else Bidi.DIRECTION_LEFT_TO_RIGHT)
                .takeIf { it.runCount != 1 }
        } else null

        bidiCache[line] = bidi
        bidiComputed[line] = true
        // A buffer handed to a retained Bidi is not reused
        charBuffer = if (bidi == null) text else if (text === charBuffer) null else charBuffer
        return bidi
    }

    /**
     * Clamps the offset to the end of its layout line, then asks the layout for the primary or
     * secondary x.
     */
    fun getHorizontalOffset(offset: Int, primary: Boolean): Float {
        val line = layout.getLineForOffset(offset)
        val adjustedOffset = offset.coerceAtMost(layout.getLineEnd(line))
        return if (primary) layout.getPrimaryHorizontal(adjustedOffset) else layout.getSecondaryHorizontal(adjustedOffset)
    }

    /**
     * Only offsets exactly at an inner line start or end with atEdge set take the custom path; all
     * others defer to the layout.
     */
    fun getCursorX(offset: Int, primary: Boolean, atEdge: Boolean): Float {
        if (!atEdge) return getHorizontalOffset(offset, primary)

        val lineIndex = lineForOffset(layout, offset, atEdge)
        val lineStart = layout.getLineStart(lineIndex)
        val lineEnd = layout.getLineEnd(lineIndex)

        if (offset != lineStart && offset != lineEnd) return getHorizontalOffset(offset, primary)
        if (offset == 0 || offset == layout.text.length) return getHorizontalOffset(offset, primary)

        // With preferStart, an offset equal to a paragraph end maps to that paragraph, not the
        // next one.
        val paragraphIndex = getLineIndexForOffset(offset, atEdge)
        var isRtl = isRtlParagraph(paragraphIndex)
        val visibleLineEnd = trimTrailingWhitespace(lineEnd, lineStart)

        val lineOffset = getLineStartOffset(paragraphIndex)
        val startInPara = lineStart - lineOffset
        val endInPara = visibleLineEnd - lineOffset

        val paragraphBidi = getParagraphBidi(paragraphIndex)
        val bidi = paragraphBidi?.createLineBidi(startInPara, endInPara)

        if (bidi != null && bidi.runCount != 1) {
            val runs = Array(bidi.runCount) { runIndex ->
                BidiRun(
                    bidi.getRunStart(runIndex) + lineStart,
                    bidi.getRunLimit(runIndex) + lineStart,
                    bidi.getRunLevel(runIndex) % 2 == 1,
                )
            }

            // After reorderVisually the runs are in left-to-right visual order, so index 0 is the
            // leftmost run.
            val levels = ByteArray(bidi.runCount) { bidi.getRunLevel(it).toByte() }
            Bidi.reorderVisually(levels, 0, runs, 0, runs.size)

            var runIndex = -1
            if (offset == lineStart) {
                runIndex = runs.indexOfFirst { it.start == offset }
                val run = runs[runIndex]
                // At a line start the direction flips when primary is set or the run matches the
                // paragraph direction. The caret then goes to the left edge for a first run, the
                // right edge for a last run, or else the start of the run next to it.
                isRtl = if (primary || isRtl == run.isRtl) !isRtl else isRtl

                return when {
                    runIndex == 0 && isRtl -> layout.getLineLeft(lineIndex)
                    runIndex == runs.lastIndex && !isRtl -> layout.getLineRight(lineIndex)
                    else -> if (isRtl) layout.getPrimaryHorizontal(runs[runIndex - 1].start) else layout.getPrimaryHorizontal(runs[runIndex + 1].start)
                }
            }

            // An offset inside trailing whitespace is trimmed back to match the end of a visible
            // run.
            val effectiveEnd = if (offset > visibleLineEnd) trimTrailingWhitespace(offset, lineStart) else offset
            runIndex = runs.indexOfFirst { it.end == effectiveEnd }
            val run = runs[runIndex]
            isRtl = if (primary || isRtl == run.isRtl) isRtl else !isRtl

            return when {
                runIndex == 0 && isRtl -> layout.getLineLeft(lineIndex)
                runIndex == runs.lastIndex && !isRtl -> layout.getLineRight(lineIndex)
                else -> if (isRtl) layout.getPrimaryHorizontal(runs[runIndex - 1].end) else layout.getPrimaryHorizontal(runs[runIndex + 1].end)
            }
        }

        // Single direction line
        val isCharRtl = layout.isRtlCharAt(lineStart)
        // Example: in an LTR paragraph with primary set, isRtl becomes true, so a line start lands
        // on the left edge and a line end on the right edge.
        isRtl = if (primary || isRtl == isCharRtl) !isRtl else isRtl

        return when {
            offset == lineStart && isRtl -> layout.getLineLeft(lineIndex)
            offset == lineStart -> layout.getLineRight(lineIndex)
            !isRtl -> layout.getLineLeft(lineIndex)
            else -> layout.getLineRight(lineIndex)
        }
    }

    /**
     * Gives the runs in logical order with text offsets; with no paragraph or line Bidi, the whole
     * line is one run whose direction comes from its first character.
     */
    fun getLineRuns(line: Int): Array<BidiRun> {
        val start = layout.getLineStart(line)
        val end = layout.getLineEnd(line)
        val paragraphIndex = getLineIndexForOffset(start)
        val lineOffset = getLineStartOffset(paragraphIndex)

        val startInPara = start - lineOffset
        val endInPara = end - lineOffset

        getParagraphBidi(paragraphIndex)?.createLineBidi(startInPara, endInPara)?.let { bidi ->
            return Array(bidi.runCount) { runIndex ->
                BidiRun(
                    bidi.getRunStart(runIndex) + start,
                    bidi.getRunLimit(runIndex) + start,
                    bidi.getRunLevel(runIndex) % 2 == 1,
                )
            }
        }

        return arrayOf(BidiRun(start, end, layout.isRtlCharAt(start)))
    }

    /**
     * Uses the direction of the layout line that holds the paragraph's first character.
     */
    fun isRtlParagraph(p: Int): Boolean {
        val paragraphStart = getLineStartOffset(p)
        val line = layout.getLineForOffset(paragraphStart)
        return layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT
    }

    /**
     * For "ab  " with start 0 and end 4 this returns 2; it never moves below start.
     */
    fun trimTrailingWhitespace(end: Int, start: Int): Int {
        var mutableEnd = end
        while (mutableEnd > start && isWhitespace(layout.text[mutableEnd - 1])) {
            mutableEnd--
        }
        return mutableEnd
    }

    fun isWhitespace(char: Char): Boolean {
        return char == ' ' || char == '\n' || char == '\u1680' ||
                char in '\u2000'..'\u200A' && char != '\u2007' ||
                char == '\u205F' || char == '\u3000'
    }

    fun getVisibleLineEnd(line: Int): Int {
        return trimTrailingWhitespace(layout.getLineEnd(line), layout.getLineStart(line))
    }

    /**
     * Ends are exclusive, so an exact hit moves to the next paragraph; with [3, 5], offset 3 gives
     * 1 (0 with preferStart) and offset 4 gives 1.
     */
    fun getLineIndexForOffset(offset: Int, preferStart: Boolean = false): Int {
        var index = lineEnds.binarySearch(offset)

        if (index < 0) {
            index = -(index + 1)
        } else {
            index++
        }

        if (preferStart && index > 0 && offset == lineEnds[index - 1]) {
            index--
        }

        return index
    }

    /**
     * Covers text offsets from start up to end; isRtl is set for odd embedding levels.
     */
    data class BidiRun(
        val start: Int,
        val end: Int,
        val isRtl: Boolean,
    )
}
