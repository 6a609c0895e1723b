/*
 * Confirmation dialog about unclaiming, built on DialogBoxWithShadow. It shows a title, a message
 * and a right-aligned row with a cancel button and a submit button. It holds no state of its own;
 * the caller decides what each choice does through the two callbacks.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.R

@Composable
fun UnclaimDiffuserAlertDialog(
    onNoClicked: () -> Unit,
    onYesClicked: () -> Unit
) {
    // onDismissRequest reuses onNoClicked, so dismissing the dialog calls the same callback as the
    // cancel button.
    DialogBoxWithShadow(onDismissRequest = onNoClicked) {
        // Padding is applied on start, top and end only. Bottom spacing comes from the button
        // row's bottom padding instead.
        Column(
            modifier = Modifier
                .background(AppTheme.colors.surface)
                .padding(
                    start = dimensionResource(id = DimenResIds.padding_large),
                    top = dimensionResource(id = DimenResIds.padding_large),
                    end = dimensionResource(id = DimenResIds.padding_large)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.dialog_unclaim_title),
                style = AppTheme.typography.title
            )

            // Top padding of padding_small separates the message from the title.
            Text(
                text = stringResource(id = R.string.dialog_unclaim_message),
                modifier = Modifier.padding(top = dimensionResource(id = DimenResIds.padding_small)),
                style = AppTheme.typography.body
            )

            // spacedBy with Alignment.End packs both buttons against the right edge with
            // padding_10 between them. Top padding of padding_36 keeps the row clear of the
            // message.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = dimensionResource(DimenResIds.padding_36),
                        bottom = dimensionResource(DimenResIds.padding_normal)
                    ),
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(DimenResIds.padding_10),
                    Alignment.End
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // CUSTOM size, zero corner radius and zero content padding leave the button's look
                // to the shared content lambda held in UnclaimDiffuserDialogSingletons. This
                // button calls onNoClicked.
                TextButton(
                    onClick = onNoClicked,
                    modifier = Modifier.wrapContentWidth(),
                    size = ButtonSize.CUSTOM,
                    cornerRadius = 0.dp,
                    contentPadding = PaddingValues(0.dp),
                    content = UnclaimDiffuserDialogSingletons.Instance.cancelButtonContent
                )

                // Placed after cancel, so submit sits at the far right. It calls onYesClicked.
                TextButton(
                    onClick = onYesClicked,
                    modifier = Modifier.wrapContentWidth(),
                    size = ButtonSize.CUSTOM,
                    cornerRadius = 0.dp,
                    contentPadding = PaddingValues(0.dp),
                    content = UnclaimDiffuserDialogSingletons.Instance.submitButtonContent
                )
            }
        }
    }
}
