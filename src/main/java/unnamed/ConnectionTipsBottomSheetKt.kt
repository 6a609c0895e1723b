/*
 * Shows a bottom sheet of numbered connection tips for a car diffuser, with a title, a short
 * description and a close button. The diffuser model decides which string array supplies the tips,
 * and each entry in that array becomes one TipText row. The sheet keeps no state of its own about
 * being open, so closing is left to the caller through onCloseButtonClicked.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun ConnectionTipsBottomSheet(
    onCloseButtonClicked: () -> Unit,
    diffuserModel: DiffuserModel
) {
    // Only PURA_CAR_PRO gets its own tips array; every other DiffuserModel value falls back to the
    // car v1 array.
    val tipsRes = if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
        R.array.car_pro_diffuser_connection_tips
    } else {
        R.array.car_v1_diffuser_connection_tips
    }

    val closeText = stringResource(id = R.string.global_close)
    // Both strings are read here rather than inside the modifier, because stringResource is
    // composable and cannot be called inside the non-composable semantics block.
    val closeDescription = stringResource(id = R.string.cd_global_btn_close)
    BottomSheetWithDragIndicator {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)
        ) {
            Text(
                text = stringResource(id = R.string.car_diffuser_connection_tips_title),
                style = PuraTheme.typography.bodyXLarge
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = stringResource(id = R.string.car_diffuser_connection_tips_description),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // Each tip's number is its zero-based index plus one, so a three-entry array shows
            // tips 1, 2 and 3, and an empty array shows no rows at all.
            stringArrayResource(id = tipsRes).forEachIndexed { index, tip ->
                Row(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall)) {
                    TipText(
                        tipNumber = (index + 1).toString(),
                        tipDescriptionText = tip,
                        circleColor = PuraTheme.colors.background,
                        strokeColor = PuraTheme.colors.buttonFilled,
                        textColor = PuraTheme.colors.textPrimary,
                        verticalAlignment = Alignment.CenterVertically,
                    )
                }
            }
        }
        // This spacer and the close button sit outside the padded Column, so they do not get its
        // horizontal paddingLarge.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // Screen readers hear closeDescription for this button, while the visible label shows
        // closeText.
        OutlinedButton(
            onClick = onCloseButtonClicked,
            horizontalPadding = dimensionResource(R.dimen.padding_48),
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.padding32)
                .semantics { contentDescription = closeDescription }
        ) {
            ButtonText(closeText)
        }
    }
}
