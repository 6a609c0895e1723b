package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.daldevio.base.entities.NoInternetConnectionException

/**
 * Modal shown when schedule setup fails. Every way of closing it calls onOkayClick, so the caller
 * decides what closing means.
 */
@Composable
fun ScheduleSetupFailureDialog(
  onOkayClick: () -> Unit,
  throwable: Throwable,
  modifier: Modifier = Modifier,
) {
  val dialogContentSpacing = AppTheme.dimens.dialogContentSpacing
  val dialogContentPadding = AppTheme.dimens.dialogContentPadding
  // Offline failures get a dedicated message, everything else the generic one
  val messageRes =
    when (throwable) {
      is NoInternetConnectionException ->
        com.daldevio.base.R.string.rest_error_dialog_no_internet

      else -> com.daldevio.base.R.string.error_something_went_wrong_try_again
    }
  // Back press or an outside tap also runs onOkayClick, so the caller gets a single close path
  // whether or not the button was pressed.
  Dialog(
    onDismissRequest = onOkayClick,
    content = {
      Column(
        modifier =
          modifier
            .background(
              color = colorResource(R.color.cream),
              shape = RoundedCornerShape(AppTheme.dimens.dialogCornerRadius),
            )
            .padding(dialogContentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          text = stringResource(com.daldevio.base.R.string.global_oops),
          style = AppTheme.typography.headline,
        )
        Spacer(modifier = Modifier.height(dialogContentSpacing))
        Text(
          text = stringResource(messageRes),
          textAlign = TextAlign.Center,
          style = AppTheme.typography.body,
        )
        // This gap reuses the content padding, not the content spacing, so the button sits apart
        // from the message by a different amount than the message from the title.
        Spacer(modifier = Modifier.height(dialogContentPadding))
        PrimaryButton(
          onClick = onOkayClick,
          letterSpacing = 0.sp,
        ) {
          Text(text = stringResource(com.daldevio.base.R.string.global_got_it))
        }
      }
    },
  )
}
