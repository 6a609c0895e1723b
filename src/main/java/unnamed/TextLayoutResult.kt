/*
 * Wraps a finished multi-paragraph layout with its input and the packed size it was fitted into,
 * and answers line, offset and geometry queries by forwarding them to multiParagraph. Baselines
 * and placeholder rects are read once at construction. The overflow flags are recomputed on every
 * access by comparing the packed size with the layout's measured extent. copy keeps the same
 * multiParagraph, so only the input and size can change.
 */
package unnamed

class TextLayoutResult(
    val layoutInput: TextLayoutInput,
    val multiParagraph: MultiParagraph,
    val size: Long,
) {
    /**
     * Both baselines are assigned in the init block at the end of the class.
     */
    val firstBaseline: Float
    val lastBaseline: Float
    val placeholderRects = multiParagraph.y()

    /**
     * With a packed height of 100 and h() returning 120, this is true whatever f() gives.
     */
    val didOverflowHeight: Boolean
        get() = multiParagraph.f() || PackedSize.getHeight(size) < multiParagraph.h()

    /**
     * Only the width is checked here: a packed width of 200 against an A() of 180 gives false.
     */
    val didOverflowWidth: Boolean
        get() = PackedSize.getWidth(size) < multiParagraph.A()

    /**
     * True when either axis overflows.
     */
    val didOverflow: Boolean
        get() = didOverflowWidth || didOverflowHeight

    val lineCount: Int get() = multiParagraph.m()

    fun getHorizontalPosition(offset: Int, usePrimaryDirection: Boolean): Float {
        return multiParagraph.i(offset, usePrimaryDirection)
    }

    /**
     * visibleEnd defaults to false and is forwarded unchanged.
     */
    fun getLineEnd(
        lineIndex: Int,
        visibleEnd: Boolean = false
    ): Int = multiParagraph.n(lineIndex, visibleEnd)

    fun getLineStart(lineIndex: Int): Int = multiParagraph.o(lineIndex)

    fun getLineForVerticalPosition(vertical: Float): Int {
        return multiParagraph.p(vertical)
    }

    fun getLineLeft(lineIndex: Int): Float = multiParagraph.q(lineIndex)

    fun getLineRight(lineIndex: Int): Float = multiParagraph.r(lineIndex)

    fun getLineEndOffset(lineIndex: Int): Int = multiParagraph.s(lineIndex)

    fun getLineHeight(lineIndex: Int): Float = multiParagraph.t(lineIndex)

    fun getOffsetForPosition(position: Long): Int = multiParagraph.u(position)

    fun getBoundingBox(offset: Int): Rect2 = multiParagraph.c(offset)

    fun getCursorRect(offset: Int): Rect2 = multiParagraph.v(offset)

    fun getSelectionPath(offset: Int): NavigatorState = multiParagraph.d(offset)

    fun getBidiPath(offset: Int): NavigatorState = multiParagraph.e(offset)

    fun getPathForRange(start: Int, end: Int): RangePath {
        return multiParagraph.x(start, end)
    }

    fun getLineTop(lineIndex: Int): Float = multiParagraph.l(lineIndex)

    fun getLineOffset(lineIndex: Int): Long = multiParagraph.B(lineIndex)

    fun isLineEllipsized(lineIndex: Int): Boolean = multiParagraph.C(lineIndex)

    /**
     * The copy shares this multiParagraph, so a new size changes only the overflow checks, not the
     * layout or its baselines.
     */
    fun copy(
        layoutInput: TextLayoutInput = this.layoutInput,
        size: Long = this.size
    ) = TextLayoutResult(
        layoutInput = layoutInput,
        multiParagraph = multiParagraph,
        size = size
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLayoutResult) return false

        if (layoutInput != other.layoutInput) return false
        if (multiParagraph != other.multiParagraph) return false
        // The packed size goes through PackedSize.equalsRaw, which matches the hashRaw used in
        // hashCode.
        if (!PackedSize.equalsRaw(size, other.size)) return false
        if (firstBaseline != other.firstBaseline) return false
        if (lastBaseline != other.lastBaseline) return false
        if (placeholderRects != other.placeholderRects) return false

        return true
    }

    /**
     * Combines the same six values that equals checks, so equal results produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = layoutInput.hashCode()
        result = 31 * result + multiParagraph.hashCode()
        result = 31 * result + PackedSize.hashRaw(size)
        result = 31 * result + firstBaseline.hashCode()
        result = 31 * result + lastBaseline.hashCode()
        result = 31 * result + placeholderRects.hashCode()
        return result
    }

    override fun toString(): String {
        // The size is printed through PackedSize.format instead of as the raw Long.
        return "TextLayoutResult(layoutInput=$layoutInput, " +
            "multiParagraph=$multiParagraph, size=${PackedSize.format(size)}, " +
            "firstBaseline=$firstBaseline, lastBaseline=$lastBaseline, " +
            "placeholderRects=$placeholderRects)"
    }

    /**
     * This runs after placeholderRects is set, because initialisers run in declaration order; the
     * baselines are fixed here and never refreshed.
     */
    init {
        firstBaseline = multiParagraph.g()
        lastBaseline = multiParagraph.k()
    }
}
