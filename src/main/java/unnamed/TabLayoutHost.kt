package unnamed

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.android.mypura.MyPuraTabs
import com.daldevio.designsystem.components.PagerWithTabs

/** The My PURA page: a tab row over MyPuraTabs, each page showing the content given for its tab. */
object TabLayoutHost {
    @Composable
    fun render(content: @Composable (MyPuraTabs) -> Unit) {
        val tabs = MyPuraTabs.entries
        val state = rememberPagerState(pageCount = { tabs.size })
        PagerWithTabs(
            tabs = tabs.map { tab -> stringResource(tab.titleRes) },
            state = state,
        ) { page ->
            content(tabs[page])
        }
    }
}
