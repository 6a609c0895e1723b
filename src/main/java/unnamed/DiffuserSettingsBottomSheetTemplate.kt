/*
 * Lays out a bottom sheet's content in a full-width column with the theme background and
 * horizontal padding, centers children horizontally, and adds a fixed gap after the caller's
 * content.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun DiffuserSettingsBottomSheetTemplate(
    modifier: Modifier = Modifier,
    bottomSheetContent: @Composable () -> Unit,
) {
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .background(AppTheme.colors.background)
                .padding(horizontal = AppTheme.dimensions.horizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        bottomSheetContent()
        // Placed after the content, so the gap always ends the sheet.
        Spacer(Modifier.height(AppTheme.dimensions.bottomSpacing))
    }
}
