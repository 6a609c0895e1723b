package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.designsystem.components.ButtonText

/** Labels of the alert dialog buttons, held once so every dialog reuses the same lambdas. */
object DialogButtonContents {
    val confirmButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(R.string.global_ok))
    }
    val shareButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(R.string.global_share))
    }
    val dismissButtonContent: @Composable RowScope.() -> Unit = {
        ButtonText(text = stringResource(R.string.global_dismiss))
    }
}
