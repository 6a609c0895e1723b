/*
 * Builds the body of a dialog in Compose: a header row with a title and an optional close button,
 * a body text, a full-width confirm button and an optional dismiss button. CustomDialogContent
 * stacks these pieces in a column. Each button is passed as a Pair of its label and its click
 * callback. Leaving the dismiss pair or the close callback null removes that element.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The title has weight 1f, so it takes all the width the close button or spacer leaves, and that
 * control is pushed to the row's end.
 */
@Composable
fun CustomDialogHeader(
    title: String,
    onClose: (() -> Unit)?,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    top = dimensionResource(R.dimen.padding_small) + 3.dp,
                ),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.m(),
        )

        // A null onClose shows no close button. The Spacer has a height but no width, so it only
        // keeps the row at least padding_normal tall.
        if (onClose != null) {
            IconButton(onClick = onClose) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null,
                )
            }
        } else {
            Spacer(Modifier.height(dimensionResource(R.dimen.padding_normal)))
        }
    }
}

@Composable
fun CustomDialogContent(
    title: String,
    text: String,
    confirmButtonDetails: Pair<String, () -> Unit>,
    dismissButtonDetails: Pair<String, () -> Unit>?,
    onClose: (() -> Unit)?,
) {
    // These are read once because the column and the body text both use them.
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)

    // The column has only a small end padding, so the header's close icon sits near the edge. The
    // text and both buttons add padding_normal at their own end, which insets them further, by
    // padding_small plus padding_normal.
    Column(
        modifier = Modifier
            .widthIn(min = dimensionResource(R.dimen.base_dialog_min_width))
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.b())
            .padding(
                start = dimensionResource(R.dimen.padding_large),
                top = dimensionResource(R.dimen.padding_small_plus),
                end = paddingSmall,
                bottom = paddingNormal,
            ),
    ) {
        CustomDialogHeader(
            title = title,
            onClose = onClose,
        )

        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = paddingSmall,
                    end = paddingNormal,
                ),
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.a(),
        )

        CustomDialogConfirmButton(confirmButtonDetails)

        // With no dismiss pair the column ends at the confirm button, and nothing takes its place.
        dismissButtonDetails?.let { CustomDialogDismissButton(it) }
    }
}

@Composable
fun CustomDialogConfirmButton(
    confirmButtonDetails: Pair<String, () -> Unit>,
) {
    // The first item of the Pair is the label and the second is the callback.
    val (text, onClick) = confirmButtonDetails

    // It fills the column's width, and its xlarge top padding separates it from the body text.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = dimensionResource(R.dimen.padding_xlarge),
                end = dimensionResource(R.dimen.padding_normal),
            ),
        kind = ButtonKind.LARGE,
        elevation = 0.dp,
    ) {
        ButtonText(text)
    }
}

@Composable
fun CustomDialogDismissButton(
    dismissButtonDetails: Pair<String, () -> Unit>,
) {
    val (text, onClick) = dismissButtonDetails

    // This button has no fillMaxWidth, so it takes the width of its label. Its content padding is
    // zero at top and bottom.
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .padding(
                top = dimensionResource(R.dimen.padding_small),
                end = dimensionResource(R.dimen.padding_normal),
            ),
        elevation = 0.dp,
        contentPadding = PaddingValues(top = 0.dp, bottom = 0.dp),
    ) {
        TextButtonText(text)
    }
}
