/*
 * Holds two composable lambdas for sheet previews; the second draws nothing.
 */
package unnamed

import androidx.compose.runtime.Composable

object ModalBottomSheetSingletons {
    val sheetPreview1: @Composable () -> Unit = {
        SheetDefaults.ModalBottomSheetContent()
    }

    val sheetPreview2: @Composable () -> Unit = {
    }
}
