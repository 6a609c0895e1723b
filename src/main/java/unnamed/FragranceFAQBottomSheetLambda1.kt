package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * One shared lambda instance. It uses the expand-more content description and start padding taken
 * from the current iconSpacing.
 */
object FragranceFAQBottomSheetLambda1 {
    // Icon shown by the expand button's animated content; the target state is the icon's drawable id.
    val expandMoreIcon: @Composable AnimatedContentScope.(Int) -> Unit = { iconRes ->
        val alignment = Alignment.a_4.f()
        val modifier = Modifier.padding(start = Dimens.current.iconSpacing)
        Image(
            painterResource(iconRes),
            stringResource(R.string.cd_global_btn_expand_more),
            modifier,
            alignment
        )
    }
}
