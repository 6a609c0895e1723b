/*
 * Wraps content in a Compose theme. It picks the light scheme when o34.a() is true and the dark
 * one otherwise, then provides that scheme through defaultTheme along with a text style derived
 * from pvg.e().
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle

/**
 * Any reader outside a provider gets the dark scheme. Being static, a change of provided value
 * recomposes the whole content.
 */
val defaultTheme = staticCompositionLocalOf { darkColorScheme() }

@Composable
fun SeldevelExperienceTheme(content: @Composable () -> Unit) {
    val colors = if (o34.a()) lightColorScheme() else darkColorScheme()

    CompositionLocalProvider(
        defaultTheme provides colors,
        pvg.e() provides getSeldevelTextStyle()
    ) {
        content()
    }
}

fun darkColorScheme(
    override: Long = uf2.b.j(),
    background: Long = uf2.b.a(),
    text: Long = ag2.d(0xFF5C5CFF),
    buttonText: Long = ag2.d(0xFF2CB4FF)
) = SeldevelColorScheme(
    override = override,
    background = background,
    text = text,
    buttonText = buttonText
)

/**
 * Same as darkColorScheme, with the override and background defaults swapped.
 */
fun lightColorScheme(
    override: Long = uf2.b.a(),
    background: Long = uf2.b.j(),
    text: Long = ag2.d(0xFF5C5CFF),
    buttonText: Long = ag2.d(0xFF2CB4FF)
) = SeldevelColorScheme(
    override = override,
    background = background,
    text = text,
    buttonText = buttonText
)

/**
 * Evaluated before the provider is installed, so it copies the enclosing pvg.e() value.
 */
@Composable
fun getSeldevelTextStyle(): TextStyle = pvg.e().current.copy(
    fontSize = mxg.f(16),
    fontWeight = pf7.b.g(),
    letterSpacing = mxg.d(0.5)
)
