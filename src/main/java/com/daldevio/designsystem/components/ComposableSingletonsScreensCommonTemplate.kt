/*
 * Holds ready-made composable lambdas that render ScreensCommonTemplate in three setups: title and
 * description only, a progress-showing primary button plus a secondary button, and primary,
 * secondary and secondary-primary buttons together. Each template lambda uses its own diffuser
 * image lambda, and every click reference points at an empty private function.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes

object ComposableSingletonsScreensCommonTemplate {
  /**
   * Each handler below has an empty body; they exist so the templates can take function references
   * such as ::onActionClick, and tapping any wired button runs no code.
   */
  private fun onActionClick() {}

  private fun onCancelClick() {}

  private fun onBackClick() {}

  private fun onDismissClick() {}

  private fun onContinueClick() {}

  private fun onLearnMoreClick() {}

  private fun onPrimaryContinueClick() {}

  private fun onSkipClick() {}

  private fun onSecondaryLearnMoreClick() {}

  private fun onNavigateClick() {}

  private fun onCloseClick() {}

  /**
   * fillMaxWidth comes before both paddings, so the image spans the full width and the xlarge
   * horizontal and small vertical padding sit inside it; ContentScale.Fit then scales the drawable
   * into that inner box while keeping its aspect ratio.
   */
  val diffuserIconEndLambda: @Composable () -> Unit = @Composable {
    Image(painter = painterResource(DrawableRes.ic_diffuser_plus),
        contentDescription = "cd", modifier = Modifier.fillMaxWidth().padding(horizontal =
        dimensionResource(DimenRes.padding_xlarge)).padding(vertical =
        dimensionResource(DimenRes.padding_small)), contentScale = ContentScale.Fit)
  }

  /**
   * Passes no button details, so ScreensCommonTemplate's own defaults for all three button slots
   * apply here.
   */
  val emptyTemplateLambda: @Composable () -> Unit = @Composable {
    ScreensCommonTemplate(onActionClick = ::onActionClick, onCancelClick = ::onCancelClick,
        titleText = "This is title", descriptionText=
        "This is a description text in the screen", iconIllustration = diffuserIconEndLambda)
  }

  /**
   * Same image setup as diffuserIconEndLambda, kept as a separate property for
   * continueLearnMoreLambda.
   */
  val diffuserIconPaddedLambda: @Composable () -> Unit = @Composable {
    Image(painter = painterResource(DrawableRes.ic_diffuser_plus),
        contentDescription = "cd", modifier = Modifier.fillMaxWidth().padding(horizontal =
        dimensionResource(DimenRes.padding_xlarge)).padding(vertical =
        dimensionResource(DimenRes.padding_small)), contentScale = ContentScale.Fit)
  }

  val continueLearnMoreLambda: @Composable () -> Unit = @Composable {
    // Only this template sets showProgressIndicator to true; primaryButtonsLambda leaves it at its
    // default.
    ScreensCommonTemplate(onActionClick = ::onBackClick, onCancelClick = ::onDismissClick,
        titleText = "This is title", descriptionText=
        "This is a description text in the screen", iconIllustration = diffuserIconPaddedLambda,
        primaryButtonDetails = PrimaryButtonDetails(showProgressIndicator = true, buttonDetails =
        ButtonDetails(text = "Continue", action = ::onContinueClick, contentDescription = "cd")),
        secondaryButtonDetails = ButtonDetails(text = "Learn More", action =
        ::onLearnMoreClick, contentDescription = "cd"))
  }

  /**
   * Third copy of the same image, used only by primaryButtonsLambda.
   */
  val diffuserIconLambda: @Composable () -> Unit = @Composable {
    Image(painter = painterResource(DrawableRes.ic_diffuser_plus),
        contentDescription = "cd", modifier = Modifier.fillMaxWidth().padding(horizontal =
        dimensionResource(DimenRes.padding_xlarge)).padding(vertical =
        dimensionResource(DimenRes.padding_small)), contentScale = ContentScale.Fit)
  }

  /**
   * Only template that fills all three button slots, each with a distinct no-op handler.
   */
  val primaryButtonsLambda: @Composable () -> Unit = @Composable {
    // Mixes positional and named arguments: "This is title" binds as the third parameter and
    // diffuserIconLambda as the fifth, so reordering ScreensCommonTemplate's parameters would
    // change or break these bindings.
    ScreensCommonTemplate(onActionClick = ::onNavigateClick, onCancelClick = ::onCloseClick,
        "This is title", descriptionText = "This is a description text in the " +
        "screen", diffuserIconLambda, primaryButtonDetails = PrimaryButtonDetails(buttonDetails
        = ButtonDetails(text = "Continue", action = ::onPrimaryContinueClick,
        contentDescription = "cd")), secondaryButtonDetails = ButtonDetails(text = "Learn More",
        action = ::onSecondaryLearnMoreClick, contentDescription = "cd"),
        secondaryPrimaryButtonDetails = SecondaryPrimaryButtonDetails(buttonDetails =
        ButtonDetails(text = "Skip", action = ::onSkipClick, contentDescription = "cd")))
  }
}
