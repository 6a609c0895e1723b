/*
 * Keeps a close-icon composable and a copy-button label composable as single shared lambda
 * instances, which callers pass instead of building new ones on each composition.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object DiffuserDetailsDialogSingletons {
    val closeIconLambda = @Composable {
        IconImage(
            image = painterResource(DrawableIds.ic_close),
            contentDescription = ""
        )
    }
    val copyButtonLambda: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(text = stringResource(R.string.global_copy))
    }

}
