/*
 * Builds the filled 24-by-24 close vector icon once, then hands back the same ImageVector on later
 * calls through a companion-level cache.
 */
package unnamed

abstract class CloseIconCache {
    companion object {
        private var cachedIcon: ImageVector? = null

        fun getCloseIcon(icons: Icons.Filled): ImageVector {
            // A cached icon short-circuits the build, so the path and paint settings below run
            // only while the cache is empty.
            cachedIcon?.let { return it }

            val image = ImageVector.Builder(
                name = "Filled.Close",
                defaultWidth = Dp(24.0f),
                defaultHeight = Dp(24.0f),
                viewportWidth = 24.0f,
                viewportHeight = 24.0f,
                autoMirror = false
            ).addPath(
                pathData = PathBuilder().apply {
                    // The twelve points trace the outline of two diagonal bars that cross at the
                    // centre (12, 12), drawn as one closed filled shape.
                    moveTo(19.0f, 6.41f)
                    lineTo(17.59f, 5.0f)
                    lineTo(12.0f, 10.59f)
                    lineTo(6.41f, 5.0f)
                    lineTo(5.0f, 6.41f)
                    lineTo(10.59f, 12.0f)
                    lineTo(5.0f, 17.59f)
                    lineTo(6.41f, 19.0f)
                    lineTo(12.0f, 13.41f)
                    lineTo(17.59f, 19.0f)
                    lineTo(19.0f, 17.59f)
                    lineTo(13.41f, 12.0f)
                    close()
                }.nodes,
                pathFillType = DefaultFillType,
                name = "",
                fill = SolidColor(Color.Black),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Bevel,
                strokeLineMiter = 1.0f
            ).build()

            // Stored before returning so later calls reuse this instance.
            cachedIcon = image
            return image
        }
    }
}
