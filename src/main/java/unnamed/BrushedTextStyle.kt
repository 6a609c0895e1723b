/*
 * Holds a brush, blend mode and packed shader size, builds a ShaderTextStyle from them on request,
 * and compares by value so equal specs hash alike.
 */
package unnamed

class BrushedTextStyle(
    val brush: Converter2,
    val blendMode: BlendMode,
    val shaderSize: Long
) : AnimationSpec {
    override fun createTextStyle(converter: TwoWayConverter): TextStyle {
        return ShaderTextStyle(
            brush = brush.convert(converter),
            blendMode = blendMode,
            shaderSize = shaderSize
        )
    }

    override fun equals(other: Any?): Boolean {
        return (other is BrushedTextStyle
            && other.brush == brush
            && other.blendMode === blendMode
            && ShaderSizeUtil.equalsRaw(other.shaderSize, shaderSize))
    }

    override fun hashCode(): Int {
        var result = brush.hashCode()
        result = 31 * result + blendMode.hashCode()
        result = 31 * result + ShaderSizeUtil.hashRaw(shaderSize)
        return result
    }
}
