/*
 * Top-bar slot content that draws the navigation bar over a haze effect, taking its subtitle from
 * the screen state each time it composes.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeChild

class HazeScaffoldContent(
    private val hazeState: HazeState,
    private val onBack: () -> Unit,
    private val state: State<*>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val diffuserData = readDiffuserData(state)
        // hazeChild links the bar to the shared HazeState. The title style keeps the theme's
        // top-bar style but forces normal weight.
        TopNavigationBar(
            modifier = Modifier
                .hazeChild(hazeState)
                .fillMaxWidth(),
            onBack = onBack,
            subtitle = diffuserData.screenTitle,
            textStyle = AppTheme.typography.topBarTitleStyle.copy(
                fontWeight = FontWeight.Normal
            )
        )
    }
}
