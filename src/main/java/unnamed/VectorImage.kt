/*
 * Builds an immutable vector image description from nested groups and paths. Builder keeps a stack
 * of open groups seeded with a root group. addGroup opens a child, addPath adds a path to the
 * group that is open, pop closes the top group into its parent, and build closes any still open
 * and wraps the root in a VectorImage. A builder works once: after build, addGroup, addPath, pop
 * and build all call throwIllegalStateException. Each image takes an id from the companion
 * counter.
 */
package unnamed

/**
 * id defaults to the next counter value. equals and hashCode skip it, so two images with the same
 * content but different ids compare equal.
 */
public class VectorImage  constructor(
    public val name: String,
    public val defaultWidth: Dp,
    public val defaultHeight: Dp,
    public val viewportWidth: Float,
    public val viewportHeight: Float,
    public val root: Brush2,
    public val tintColor: Color2 ,
    public val tintBlendMode: BlendMode,
    public val autoMirror: Boolean,
    public val id: Int = nextId(),
) {
    public class Builder constructor(
        private val name: String = "",
        private val defaultWidth: Dp,
        private val defaultHeight: Dp,
        private val viewportWidth: Float,
        private val viewportHeight: Float,
        private val tintColor: Color2 = Color2.Unspecified,
        private val tintBlendMode: BlendMode = BlendMode.SrcIn,
        private val autoMirror: Boolean = false,
    ) {
        /**
         * The bottom of the stack; build converts it into the image's root.
         */
        private val root: GroupParams = GroupParams()
        /**
         * Groups still open, innermost on top; addPath and pop act on the top.
         */
        private val nodes = ArrayList<GroupParams>()
        /**
         * Set by build; ensureNotConsumed checks it before any change.
         */
        private var isConsumed: Boolean = false

        init {
            nodes.push(root)
        }

        public fun addGroup(
            name: String = "",
            rotation: Float = 0.0f,
            pivotX: Float = 0.0f,
            pivotY: Float = 0.0f,
            scaleX: Float = 1.0f,
            scaleY: Float = 1.0f,
            translationX: Float = 0.0f,
            translationY: Float = 0.0f,
            clipPathData: List<PathNode> = EmptyPath,
        ): Builder {
            ensureNotConsumed()
            // The defaults give an identity transform: no rotation or translation, and scale 1.
            // The group stays open until pop or build closes it.
            val group = GroupParams(
                name = name,
                rotation = rotation,
                pivotX = pivotX,
                pivotY = pivotY,
                scaleX = scaleX,
                scaleY = scaleY,
                translationX = translationX,
                translationY = translationY,
                clipPathData = clipPathData,
            )
            nodes.push(group)
            return this
        }

        public fun addPath(
            pathData: List<PathNode>,
            pathFillType: Int = DefaultFillType,
            name: String = "",
            fill: Brush? = null,
            fillAlpha: Float = 1.0f,
            stroke: Brush? = null,
            strokeAlpha: Float = 1.0f,
            strokeLineWidth: Float = 0.0f,
            strokeLineCap: Int = DefaultStrokeLineCap,
            strokeLineJoin: Int = DefaultStrokeLineJoin,
            strokeLineMiter: Float = 4.0f,
            trimPathStart: Float = 0.0f,
            trimPathEnd: Float = 1.0f,
            trimPathOffset: Float = 0.0f,
        ): Builder {
            ensureNotConsumed()
            // The path joins the innermost open group, not necessarily the root: after
            // addGroup("a") the path lands in a's children.
            peekGroupParams().children.add(
                VectorPath(
                    name,
                    pathData,
                    pathFillType,
                    fill,
                    fillAlpha,
                    stroke,
                    strokeAlpha,
                    strokeLineWidth,
                    strokeLineCap,
                    strokeLineJoin,
                    strokeLineMiter,
                    trimPathStart,
                    trimPathEnd,
                    trimPathOffset,
                ),
            )
            return this
        }

        /**
         * Turns a group into the node type that is stored in a parent's children and used as the
         * image root.
         */
        public fun GroupParams.toGroup(): Brush2 = Brush2(
            name,
            rotation,
            pivotX,
            pivotY,
            scaleX,
            scaleY,
            translationX,
            translationY,
            clipPathData,
            children,
        )

        public fun build(): VectorImage {
            ensureNotConsumed()
            // Closes groups left open so each nests into its parent. For example, after
            // addGroup("a") and addGroup("b"), b goes into a and a goes into root.
            while (nodes.size > 1) {
                pop()
            }
            val vectorImage = VectorImage(
                name = name,
                defaultWidth = defaultWidth,
                defaultHeight = defaultHeight,
                viewportWidth = viewportWidth,
                viewportHeight = viewportHeight,
                root = root.toGroup(),
                tintColor = tintColor,
                tintBlendMode = tintBlendMode,
                autoMirror = autoMirror,
            )
            // The flag is set only after the image is made, so a failure while constructing it
            // leaves the builder usable.
            isConsumed = true
            return vectorImage
        }

        // Closes the current group and adds it to its parent.
        public fun pop(): Builder {
            ensureNotConsumed()
            val pathSet = nodes.pop()
            // The closed group becomes a child of the new top, carrying every path added while it
            // was open.
            peekGroupParams().children.add(pathSet.toGroup())
            return this
        }

        public fun ensureNotConsumed() {
            if (isConsumed) {
                throwIllegalStateException(
                    "ImageVector.Builder is single use, create a new instance to create a new ImageVector"
                )
            }
        }

        public fun peekGroupParams(): GroupParams = nodes.peek()

        public class GroupParams(
            public var name: String = "",
            public var rotation: Float = 0.0f,
            public var pivotX: Float = 0.0f,
            public var pivotY: Float = 0.0f,
            public var scaleX: Float = 1.0f,
            public var scaleY: Float = 1.0f,
            public var translationX: Float = 0.0f,
            public var translationY: Float = 0.0f,
            public var clipPathData: List<PathNode> = EmptyPath,
            public var children: MutableList<Any> = ArrayList(),
        )
    }

    /**
     * Compares every property except id, field by field; root uses Brush2's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VectorImage) return false
        if (name != other.name) return false
        if (defaultWidth != other.defaultWidth) return false
        if (defaultHeight != other.defaultHeight) return false
        if (viewportWidth != other.viewportWidth) return false
        if (viewportHeight != other.viewportHeight) return false
        if (root != other.root) return false
        if (tintColor != other.tintColor) return false
        if (tintBlendMode != other.tintBlendMode) return false
        return autoMirror == other.autoMirror
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal images share a hash.
        var result = name.hashCode()
        result = 31 * result + defaultWidth.hashCode()
        result = 31 * result + defaultHeight.hashCode()
        result = 31 * result + viewportWidth.hashCode()
        result = 31 * result + viewportHeight.hashCode()
        result = 31 * result + root.hashCode()
        result = 31 * result + tintColor.hashCode()
        result = 31 * result + tintBlendMode.hashCode()
        result = 31 * result + autoMirror.hashCode()
        return result
    }

    public companion object {
        /**
         * Shared by all images and starts at 0.
         */
        private var currentId: Int = 0

        /**
         * Synchronized on the companion so two concurrent calls cannot receive the same id.
         */
        internal fun nextId(): Int = synchronized(this) {
            val id = currentId
            currentId += 1
            id
        }
    }
}
