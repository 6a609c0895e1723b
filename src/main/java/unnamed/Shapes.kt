/*
 * Shape set with 4 dp rounded corners for small and medium and square corners for large.
 */
package unnamed

data class Shapes(
    val small: ShapeSpec = CornerShapes.rounded(DpConverter.fromValue(4f)),
    val medium: ShapeSpec = CornerShapes.rounded(DpConverter.fromValue(4f)),
    val large: ShapeSpec = CornerShapes.rounded(DpConverter.fromValue(0f)),
)
