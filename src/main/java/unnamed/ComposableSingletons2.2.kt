/*
 * Stores composable lambdas as singleton values so each one is created only once. The two option
 * lambdas call devicePlugInMiniContentDirect with four empty callbacks and differ only in the
 * final boolean.
 */
package unnamed

import androidx.compose.runtime.Composable

object DevicePlugInMiniSingletons {
    val `continueButtonContent`: @Composable (a8e.() -> Unit) = {
        ButtonText(
            text = xeg.d(com.daldevio.base.R.string.global_continue)
        )
    }

    val `unselectedOptionsContent`: @Composable (() -> Unit) = {
        devicePlugInMiniContentDirect(
            { },
            { },
            { },
            { },
            false
        )
    }

    /**
     * This matches the unselected content, except that the last argument is true.
     */
    val `selectedOptionsContent`: @Composable (() -> Unit) = {
        devicePlugInMiniContentDirect(
            { },
            { },
            { },
            { },
            true
        )
    }

    val `miniDiffuserIconContent`: @Composable (() -> Unit) = {
        DiffuserWallUprightAnimation(DrawableIds.ic_mini_diffuser_small, v7d.b().G0())
    }

}
