/*
 * Holds one composable lambda that draws a FragranceFAQFeedbackButton with "Yes" text, the like
 * drawable and blue and gray colors, routing clicks to onYesClick.
 */
package com.daldevio.designsystem.components.faqfeedback

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.daldevio.base.R

object ComposableSingletonsFragranceFAQFeedbackButton {
    private fun onYesClick(){

    }

    val yesButtonLambda : @Composable() () -> Unit = {
        FragranceFAQFeedbackButton(
            "Yes", null,
            R.drawable.ic_like,
            "Yes",
            { onYesClick() },
           Color.Blue, Color.Gray,
        )
    }

}
