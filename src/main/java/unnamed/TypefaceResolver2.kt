/*
 * Resolves a typeface request synchronously by the kind of its font family. Resource families and
 * the default, which also covers a missing family, go through a loader from FontLoaderFactory.
 * Platform families build the typeface from their Android typeface. Any other kind yields null.
 */
package unnamed

import android.graphics.Typeface

class TypefaceRequestResolver {
    private val fontLoader: FontLoader = FontLoaderFactory.create()

    fun resolve(
        request: TypefaceRequest,
        asset: AssetManager,
        onSyncLoad: (TypefaceResult.Immediate) -> Unit,
        onAsyncLoad: (TypefaceRequest) -> Any
    ): TypefaceResult? {
        val typeface: Typeface = when (val fontFamily = request.fontFamily) {
            // Handle resource-based load
            is ResourceFontFamily -> fontLoader.loadFont(
                request = fontFamily,
                weight = request.fontWeight,
                style = request.fontStyle
            )
            // Handle system default load (also used when no font family is set)
            is DefaultFontFamily, null -> fontLoader.loadDefault(
                weight = request.fontWeight,
                style = request.fontStyle,
            )
            // Handle platform typeface
            is PlatformFontFamily -> {
                // The cast assumes the platform typeface is an AndroidTypeface; any other kind
                // throws ClassCastException.
                val platformTypeface =
                    fontFamily.platformTypeface as AndroidTypeface
                platformTypeface.typeface(
                    weight = request.fontWeight,
                    style = request.fontStyle,
                    synthesis = request.fontSynthesis
                )
            }

            // Unsupported font family type
            else -> return null
        }
        // This line is reached only when a branch produced a typeface, so the result is always
        // Immediate. Unsupported families have already returned null.
        return TypefaceResult.Immediate(typeface)
    }
}
