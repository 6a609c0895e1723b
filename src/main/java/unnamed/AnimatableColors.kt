/*
 * Holds fourteen theme colors, each stored in its own Compose MutableState, and exposes them as
 * read-write properties whose getters and setters go straight to that state. Reading a color
 * inside a composition subscribes the reader, so a later write recomposes only code that read that
 * color. copyFrom updates an existing instance in place so its observers see the new colors, while
 * copy builds a separate instance whose states start from the current values and then change on
 * their own.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * A class that holds a set of colors, each backed by Compose state so that
 * changing a color triggers recomposition of its readers.
 */
class AnimatableColors(
    primary: Color,
    secondary: Color,
    tertiary: Color,
    background: Color,
    surface: Color,
    error: Color,
    outline: Color,
    onPrimary: Color,
    onSecondary: Color,
    onTertiary: Color,
    onBackground: Color,
    onSurface: Color,
    onError: Color,
    scrim: Color,
) {
    /**
     * The constructor parameters are not properties, so these states are the only storage;
     * mutableStateOf uses structural equality by default, so writing a color equal to the current
     * one does not invalidate readers.
     */
    private val primaryState = mutableStateOf(primary)
    private val secondaryState = mutableStateOf(secondary)
    private val tertiaryState = mutableStateOf(tertiary)
    private val backgroundState = mutableStateOf(background)
    private val surfaceState = mutableStateOf(surface)
    private val errorState = mutableStateOf(error)
    private val outlineState = mutableStateOf(outline)
    private val onPrimaryState = mutableStateOf(onPrimary)
    private val onSecondaryState = mutableStateOf(onSecondary)
    private val onTertiaryState = mutableStateOf(onTertiary)
    private val onBackgroundState = mutableStateOf(onBackground)
    private val onSurfaceState = mutableStateOf(onSurface)
    private val onErrorState = mutableStateOf(onError)
    private val scrimState = mutableStateOf(scrim)

    /**
     * Copy the values from another [AnimatableColors] to this one.
     */
    fun copyFrom(other: AnimatableColors) {
        // Each assignment reads the other instance's current value and writes it through this
        // instance's setter, so the other instance is left unchanged and only colors that actually
        // differ notify their readers; for example, if both primaries are already the same Color,
        // readers of primary are not recomposed.
        primary = other.primary
        secondary = other.secondary
        tertiary = other.tertiary
        background = other.background
        surface = other.surface
        error = other.error
        outline = other.outline
        onPrimary = other.onPrimary
        onSecondary = other.onSecondary
        onTertiary = other.onTertiary
        onBackground = other.onBackground
        onSurface = other.onSurface
        onError = other.onError
        scrim = other.scrim
    }

    /**
     * Creates a new instance holding the current color values.
     */
    fun copy(): AnimatableColors = AnimatableColors(
        primary = primary,
        secondary = secondary,
        tertiary = tertiary,
        background = background,
        surface = surface,
        error = error,
        outline = outline,
        onPrimary = onPrimary,
        onSecondary = onSecondary,
        onTertiary = onTertiary,
        onBackground = onBackground,
        onSurface = onSurface,
        onError = onError,
        scrim = scrim,
    )

    /**
     * This and every property below has no backing field; the getter reads and the setter writes
     * the matching state declared above, so every access is observable by Compose.
     */
    var primary: Color
        get() = primaryState.value
        set(value) {
            primaryState.value = value
        }

    var secondary: Color
        get() = secondaryState.value
        set(value) {
            secondaryState.value = value
        }

    var tertiary: Color
        get() = tertiaryState.value
        set(value) {
            tertiaryState.value = value
        }

    var background: Color
        get() = backgroundState.value
        set(value) {
            backgroundState.value = value
        }

    var surface: Color
        get() = surfaceState.value
        set(value) {
            surfaceState.value = value
        }

    var error: Color
        get() = errorState.value
        set(value) {
            errorState.value = value
        }

    var outline: Color
        get() = outlineState.value
        set(value) {
            outlineState.value = value
        }

    var onPrimary: Color
        get() = onPrimaryState.value
        set(value) {
            onPrimaryState.value = value
        }

    var onSecondary: Color
        get() = onSecondaryState.value
        set(value) {
            onSecondaryState.value = value
        }

    var onTertiary: Color
        get() = onTertiaryState.value
        set(value) {
            onTertiaryState.value = value
        }

    var onBackground: Color
        get() = onBackgroundState.value
        set(value) {
            onBackgroundState.value = value
        }

    var onSurface: Color
        get() = onSurfaceState.value
        set(value) {
            onSurfaceState.value = value
        }

    var onError: Color
        get() = onErrorState.value
        set(value) {
            onErrorState.value = value
        }

    var scrim: Color
        get() = scrimState.value
        set(value) {
            scrimState.value = value
        }
}
