/*
 * Bundles two ColorValue fields and a ShapeStyle, each with a factory default.
 */
package unnamed

class ThemeColors(
    val surfaceColor: ColorValue = PathFactory.create(),
    val shapeStyle: ShapeStyle = ShapeFactory.create(),
    val contentColor: ColorValue = PathFactory.create()
)
