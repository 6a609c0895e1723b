package unnamed

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import com.daldevio.base.utility.getActivity

/**
 * The activity hosting the current composition, found from LocalContext (null when the context
 * wraps no activity).
 */
object LocalActivityKey {
    val current: Activity?
        @Composable
        @ReadOnlyComposable
        get() = LocalContext.current.getActivity()
}
