/*
 * Shows the shared mist-up bottom sheet content for a car diffuser inside a full-width,
 * horizontally centered column. The replace-fragrance callback is passed through unchanged.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun NoLongerSmellFragranceCarBottomSheet(
    onReplaceFragranceClicked: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MistUpBottomSheetContent(
            onReplaceFragranceClicked = onReplaceFragranceClicked,
            diffuserType = DiffuserType.CAR
        )
    }
}
