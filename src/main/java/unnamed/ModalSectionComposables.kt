/*
 * Holds two composable lambdas for modal sections: one passes its content to another composable,
 * and one shows the error drawable with a no-internet description, sized from a dimension
 * resource.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ModalSectionComposables {
    val sectionContent: @Composable ue1.(i38.b) -> Unit = {
        hx7.b()
    }

    val noInternetIcon: @Composable ue1.(i38.a) -> Unit = {
        qp8.b(
            fbc.c(R.drawable.ic_error),
            xeg.d(R.string.no_internet_connection_content_description),
            androidx.compose.foundation.layout.g.r(
                Modifier,
                dxc.a(R.dimen.no_internet_connection_icon_size)
            )
        )
    }
}
