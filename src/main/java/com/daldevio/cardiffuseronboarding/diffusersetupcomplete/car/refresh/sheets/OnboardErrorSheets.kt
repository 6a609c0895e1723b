/*
 * Two stateless Compose bottom sheets shown after an unexpected error in car diffuser setup. One
 * offers only leaving setup; the other offers a retry first and leaving second. Each reads the
 * setup flow from CarSetupFlowLocal and passes the flow and its diffuser type to two mappers. It
 * then lays out a padded title and body above its buttons inside BottomSheetWithDragIndicator.
 * Clicks are handed straight to caller lambdas, so dismissing the sheet or navigating is left to
 * the caller.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper

/**
 * Leave-only sheet: there is no retry path, so onLeaveSetupClicked is the only exit the sheet
 * offers besides whatever dismissal BottomSheetWithDragIndicator provides.
 */
@Composable
fun UnexpectedErrorLeaveSetupSheet(onLeaveSetupClicked: () -> Unit) {
  // This body runs on every recomposition, so the two mappings below run again each time the
  // sheet recomposes, not once per showing.
  val diffuserType: DiffuserModel = CarSetupFlowLocal.current.diffuserType
  CarSetupFlowMapper.map(CarSetupFlowLocal.current)
  DiffuserAnalyticsMapper.map(diffuserType)
  BottomSheetWithDragIndicator {
    // Only the bottom is padded here; horizontal paddingLarge comes from the inner column, so the
    // text is inset but the button placed in this outer column is not.
    Column(
      modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Column(
        modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = stringResource(R.string.car_safety_unexpected_error_sheet_title),
          style = PuraTheme.typography.bodyXLarge
        )
        // paddingSmall separates title from body, while the larger padding32 below separates the
        // text block from the button.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Uses the no_retry body string, which differs from the retry sheet's body text.
        Text(
          text = stringResource(R.string.car_safety_unexpected_error_sheet_body_no_retry),
          style = PuraTheme.typography.body
        )
      }
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      val leaveCtaString: String = stringResource(R.string.leave_diffuser_setup_text)
      // The content description is a plain concatenation with no separator, so "leave text" +
      // suffix is spoken as one string; any space or punctuation between them must live in the
      // suffix resource itself.
      val cdSuffixString: String =
        stringResource(R.string.cd_global_button_suffix)
      // The onClick lambda wraps the callback rather than passing it directly; behaviour is the
      // same either way.
      FilledButton(
        onClick = { onLeaveSetupClicked.invoke() },
        modifier = Modifier.semantics { contentDescription = leaveCtaString + cdSuffixString }
      ) { ButtonText(leaveCtaString) }
    }
  }
}

/**
 * Bottom sheet shown after an unexpected setup error, offering to retry or to leave setup.
 * @param onRetrySetupClicked The function to be invoked when the retry button is clicked.
 * @param onLeaveSetupClicked The function to be invoked when the leave setup button is clicked.
 */
@Composable
fun UnexpectedErrorWithRetrySheet(onRetrySetupClicked: () -> Unit, onLeaveSetupClicked:
    () -> Unit) {
  // As in the no-retry sheet, both mappings run on every recomposition of this composable.
  val diffuserType: DiffuserModel = CarSetupFlowLocal.current.diffuserType
  CarSetupFlowMapper.map(CarSetupFlowLocal.current)
  DiffuserAnalyticsMapper.map(diffuserType)
  BottomSheetWithDragIndicator {
    // Same layout as the leave-only sheet: the outer column pads the bottom, and the inner column
    // insets the title and body.
    Column(
      modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Column(
        modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = stringResource(R.string.car_safety_unexpected_error_sheet_title),
          style = PuraTheme.typography.bodyXLarge
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Uses the with_retry body string; the title resource is shared with the leave-only sheet.
        Text(
          text = stringResource(R.string.car_safety_unexpected_error_sheet_body_with_retry),
          style = PuraTheme.typography.body
        )
      }
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      val retryCtaString: String =
        stringResource(R.string.car_safety_unexpected_error_sheet_retry_button)
      val leaveCtaString: String = stringResource(R.string.leave_diffuser_setup_text)
      val cdSuffixString: String =
        stringResource(R.string.cd_global_button_suffix)
      // Retry is the filled, primary action and comes first. Its accessibility label follows the
      // same text-plus-suffix rule as the leave button.
      FilledButton(
        onClick = { onRetrySetupClicked.invoke() },
        modifier = Modifier.semantics { contentDescription = retryCtaString + cdSuffixString }
      ) { ButtonText(retryCtaString) }
      // paddingSmall spacing keeps the two actions visually grouped, compared with the padding32
      // gap above them.
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
      // Leave is demoted to an underlined text button here. Its label and content description
      // match the leave-only sheet, so both sheets announce leaving the same way.
      TextButton(
        onClick = { onLeaveSetupClicked.invoke() },
        modifier = Modifier.semantics { contentDescription = leaveCtaString + cdSuffixString }
      ) { UnderlinedButtonTextNew(leaveCtaString) }
    }
  }
}
