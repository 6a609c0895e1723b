package unnamed

import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.theme.PuraTheme

/** The scent remaining as the usage sheet tells it: HIGH while more than half is left, else LOW. */
enum class FragranceLevel { HIGH, LOW }

fun getFragranceLevel(remainingFraction: Float): FragranceLevel =
    if (remainingFraction > 0.5f) FragranceLevel.HIGH else FragranceLevel.LOW

/** A bar filled to the fraction of scent remaining (0..1). */
@Composable
fun FragranceLevelIndicator(remainingFraction: Float, modifier: Modifier = Modifier) {
    LinearProgressIndicator(
        progress = { remainingFraction.coerceIn(0f, 1f) },
        modifier = modifier,
        color = PuraTheme.colors.textPrimary,
    )
}
