/*
 * Holds three composable lambdas for the video player's buttons, each drawing one drawable tinted
 * white with a localized content description. Because they are values and not functions, callers
 * can pass them straight into icon slots.
 */
package unnamed

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

/** The fixed icons of the explore video player's buttons, white over the video. */
object VideoPlayerIcons {
    /**
     * The lambda is created once, but the painter and the description string are resolved each
     * time it is composed.
     */
    val rotateIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_rotate),
            contentDescription = stringResource(R.string.cd_video_player_rotate),
            tint = Color.White
        )
    }

    /**
     * Built like rotateIcon, with only the drawable and the description changed.
     */
    val rewindIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_rewind),
            contentDescription = stringResource(R.string.cd_video_player_rewind),
            tint = Color.White
        )
    }

    /**
     * Built like rotateIcon, with only the drawable and the description changed.
     */
    val fastForwardIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_fast_forward),
            contentDescription = stringResource(R.string.cd_video_player_fast_forward),
            tint = Color.White
        )
    }
}
