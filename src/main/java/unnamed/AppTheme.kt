package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.theme.PuraTheme

/** The app's theme under the name screens call it by: PuraTheme, as `AppTheme { }` or `AppTheme.ProvideAppTheme { }`. */
object AppTheme {
    @Composable
    operator fun invoke(content: @Composable () -> Unit) = PuraTheme(content)

    @Composable
    fun ProvideAppTheme(content: @Composable () -> Unit) = PuraTheme(content)
}
