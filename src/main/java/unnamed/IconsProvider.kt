/*
 * Provides two composable top-bar icons; each loads its drawable through painterResource, so they
 * can only be called inside composition.
 */
package unnamed

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.subscriptions.R

/** The top bar icons of the subscriptions screens. */
object IconsProvider {
    @Composable
    fun back() = Icon(painterResource(R.drawable.ic_chevron_left_24), stringResource(R.string.cd_global_btn_back))

    /**
     * Passes null as the content description, so accessibility services do not announce this icon.
     */
    @Composable
    fun more() = Icon(painterResource(R.drawable.ic_overflow2), null)
}
