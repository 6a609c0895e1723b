/*
 * Renders a modal dialog with an optional icon, a centered title, optional body text and up to
 * three stacked full-width buttons. CustomDialogWithIcon wraps the theme, a Compose Dialog and a
 * Surface around CustomDialogWithIconContent. The content reads its spacing from dimension
 * resources and lays everything out in one scrollable Column. Each non-null ButtonConfig becomes
 * one button through the three small wrappers, which pass the config's onClick and text straight
 * to the underlying button.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.daldevio.base.R

@Composable
fun CustomDialogWithIcon(
    title: String,
    text: String?,
    @DrawableRes icon: Int?,
    outlinedButtonDetails: ButtonConfig?,
    confirmButtonDetails: ButtonConfig?,
    dismissButtonDetails: ButtonConfig?,
    onDismissRequest: () -> Unit,
    iconSize: IconSize = IconSize.NORMAL,
    darkTheme: Boolean = false
) {
  // Rounded corners only when darkTheme is set, square corners otherwise
  val shape =
      if (darkTheme) RoundedCornerShape(AppTheme.shapes.dialogCornerSize) else RectangleShape
  DesignSystemTheme {
    // Dialog calls onDismissRequest on back press or a tap outside; the buttons' own onClick
    // handlers must close the dialog themselves if they need to.
    Dialog(onDismissRequest = onDismissRequest) {
      Surface(shape = shape, color = AppTheme.colors.surface) {
        // darkTheme only shapes the Surface here; it is not forwarded, so the content's background
        // takes its darkTheme default of false.
        CustomDialogWithIconContent(
            title = title,
            text = text,
            icon = icon,
            iconSize = iconSize,
            outlinedButtonDetails = outlinedButtonDetails,
            confirmButtonDetails = confirmButtonDetails,
            dismissButtonDetails = dismissButtonDetails)
      }
    }
  }
}

@Composable
fun CustomDialogWithIconContent(
    title: String,
    text: String?,
    @DrawableRes icon: Int?,
    iconSize: IconSize = IconSize.NORMAL,
    outlinedButtonDetails: ButtonConfig?,
    confirmButtonDetails: ButtonConfig?,
    dismissButtonDetails: ButtonConfig?,
    darkTheme: Boolean = false
) {

  val padding_small = dimensionResource(id = DimenResIds.padding_small)
  val padding_normal = dimensionResource(id = DimenResIds.padding_normal)
  val padding_large = dimensionResource(id = DimenResIds.padding_large)
  // iconSize.value is used as a dimension resource id, so each IconSize entry resolves to a dimen
  // resource rather than a fixed dp.
  val iconSizeDimension = dimensionResource(id = iconSize.value)
  val shape =
      if (darkTheme) RoundedCornerShape(AppTheme.shapes.dialogCornerSize) else RectangleShape

  // Modifier order matters: verticalScroll is outermost so the whole dialog scrolls when taller
  // than the window, and background comes before padding so the colored shape also covers the
  // padded margin.
  Column(
      modifier =
          Modifier.verticalScroll(rememberScrollState())
              .widthIn(min = dimensionResource(id = DimenResIds.base_dialog_min_width))
              .fillMaxWidth()
              .background(AppTheme.colors.background, shape)
              .padding(
                  start = padding_large,
                  top = padding_large,
                  end = padding_large,
                  bottom = padding_normal),
      verticalArrangement = Arrangement.spacedBy(padding_normal),
      horizontalAlignment = Alignment.CenterHorizontally) {
        // The content description is the same permission-icon string whatever drawable is passed.
        icon?.let {
          Image(
              painter = painterResource(id = it),
              contentDescription = stringResource(id = R.string.permission_icon_description),
              modifier = Modifier.padding(vertical = padding_small).size(iconSizeDimension))
        }
        // The title gets extra bottom padding only when there is no body text. When text is
        // present, the text carries that padding instead, so the gap above the first button is
        // padding_normal plus the spacedBy gap in both cases.
        CustomDialogWithIconHeader(
            title = title,
            modifier = Modifier.padding(bottom = if (text == null) padding_normal else 0.dp))
        if (text != null)
            Text(
                text = text,
                modifier = Modifier.fillMaxWidth().padding(bottom = padding_normal),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body)

        // Buttons always stack as filled confirm, outlined, then underlined dismiss, whatever the
        // parameter order. A null config drops its button and its spacedBy gap.
        confirmButtonDetails?.let { FilledDialogButton(it) }
        outlinedButtonDetails?.let { OutlinedDialogButton(it) }
        dismissButtonDetails?.let { UnderlinedDialogButton(it) }
      }
}

@Composable
fun CustomDialogWithIconHeader(title: String, modifier: Modifier = Modifier) {
  Text(
      text = title,
      modifier = modifier.fillMaxWidth(),
      textAlign = TextAlign.Center,
      style = AppTheme.typography.title)
}

@Composable
fun FilledDialogButton(confirmButtonDetails: ButtonConfig, modifier: Modifier = Modifier) {
  // Corners are squared, and the button fills the dialog width.
  FilledButton(
      onClick = confirmButtonDetails.onClick,
      modifier = modifier.fillMaxWidth(),
      size = ButtonSize.LARGE,
      cornerRadius = 0.dp) {
        ButtonText(confirmButtonDetails.text)
      }
}

@Composable
fun OutlinedDialogButton(outlinedButtonDetails: ButtonConfig, modifier: Modifier = Modifier) {
  OutlinedButton(
      onClick = outlinedButtonDetails.onClick,
      modifier = modifier.fillMaxWidth(),
      size = ButtonSize.LARGE,
      cornerRadius = 0.dp) {
        ButtonText(outlinedButtonDetails.text)
      }
}

@Composable
fun UnderlinedDialogButton(dismissButtonDetails: ButtonConfig, modifier: Modifier = Modifier) {
  // Vertical content padding is zeroed and no size is set, so this text-style button is shorter
  // than the two LARGE buttons above it.
  TextButton(
      onClick = dismissButtonDetails.onClick,
      modifier = modifier.fillMaxWidth(),
      cornerRadius = 0.dp,
      contentPadding = PaddingValues(top = 0.dp, bottom = 0.dp)) {
        UnderlinedButtonText(dismissButtonDetails.text)
      }
}
