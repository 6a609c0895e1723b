/*
 * Lays out an education screen's info section as a top-aligned column: a centered title and
 * description, then a filled primary button and an underlined text secondary button. Every string
 * comes from a resource id, and both clicks go to the caller's handlers.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

@Composable
fun EducationScreenInfoSection(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
  @StringRes primaryButtonTextRes: Int,
  @StringRes secondaryButtonTextRes: Int,
  onPrimaryActionClick: () -> Unit,
  onSecondaryActionClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // The caller's modifier only sizes and places the whole column; each child builds its own
  // modifier starting from an empty one.
  Column(
      modifier = modifier,
      verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
      horizontalAlignment = Alignment.Start
  ) {
    val paddingNormal = dimensionResource(R.dimen.padding_normal)
    val paddingLarge = dimensionResource(R.dimen.padding_large)

    // The title and description share large side padding. The title also gets normal top padding,
    // while the description gets large bottom padding that separates it from the buttons.
    Text(
        text = stringResource(titleRes),
        modifier =
            Modifier.padding(start = paddingLarge, top = paddingNormal, end = paddingLarge)
                .fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = AppTheme.typography.title)

    Text(
        text = stringResource(descriptionRes),
        modifier =
            Modifier.padding(start = paddingLarge, end = paddingLarge, bottom = paddingLarge)
                .fillMaxWidth(),
        textAlign = TextAlign.Center,
        style = AppTheme.typography.body)

    // Neither button fills the width, so both sit at the column's start alignment, each followed
    // by large bottom padding.
    FilledButton(
        onClick = onPrimaryActionClick,
        modifier = Modifier.padding(bottom = paddingLarge),
        content = {
          ButtonText(stringResource(primaryButtonTextRes))
        })

    TextButton(
        onClick = onSecondaryActionClick,
        modifier = Modifier.padding(bottom = paddingLarge),
        content = {
          UnderlinedButtonTextNew(stringResource(secondaryButtonTextRes))
        })
  }
}
