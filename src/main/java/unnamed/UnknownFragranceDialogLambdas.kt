/*
 * Holds fixed composable lambdas for the unknown fragrance dialog: button text for scanning a
 * fragrance code, a close icon with its content description, and a full-width column. That column
 * renders UnknownFragranceDialogContent with fixed sample values.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

object UnknownFragranceDialogLambdas {
  val fragranceCodeLambda: @Composable FilledButtonScope.() -> Unit = {
    ButtonText(stringResource(R.string.unknown_fragrance_dialog_scan_fragrance_code))
  }

  val closeIconLambda: @Composable () -> Unit = {
      IconImage(painterResource(DrawableIds.ic_close), stringResource(R.string.cd_global_btn_close))
  }

  val previewLambda: @Composable () -> Unit = {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .background(uf2.b.d()),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // The sample uses a fixed diffuser name and FIRST_BAY, and both click handlers point to the
      // empty functions below, so taps do nothing.
      UnknownFragranceDialogContent(
        diffuserName = EmojiString("Living Room"),
        bayType = DiffuserBayType.FIRST_BAY,
        onFirstClick = ::ignoreFirstAction,
        onSecondClick = ::ignoreSecondAction
      )
    }
  }

  private fun ignoreFirstAction() {}
  private fun ignoreSecondAction() {}
}
