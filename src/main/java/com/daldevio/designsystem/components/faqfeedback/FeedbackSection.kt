/*
 * Shows a one-row yes/no feedback prompt for one information ID and hides it once feedback exists.
 * On entry it asks the FeedbackSectionStateProvider to load the stored state, then collects the
 * provider's isFeedbackProvided flow to drive visibility. Texts, colours and icons come from
 * FeedbackInfo, with resource defaults for null fields. A click hands the ID and choice to
 * onFeedBackClick, then has the provider mark the ID as done, and the flow change animates the row
 * out.
 */
package com.daldevio.designsystem.components.faqfeedback

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun FeedbackSection(
    modifier: Modifier = Modifier,
    feedbackInfo: FeedbackInfo,
    onFeedBackClick: (String, Boolean) -> Unit,
    stateProvider: FeedbackSectionStateProvider
) {
    // Keyed on Unit, so the load runs once when the section enters composition; neither
    // recomposition nor a later informationID triggers another load.
    LaunchedEffect(Unit) {
        stateProvider.loadIsFeedbackProvided(feedbackInfo.informationID)
    }
    // Collected only while the lifecycle is at least STARTED; reading .value below makes the
    // section recompose whenever the provider emits.
    val isFeedbackProvided = stateProvider.isFeedbackProvided.collectAsStateWithLifecycle()

    // Each null FeedbackInfo field below falls back to a resource; the title colour and button
    // label colour share one fallback colour.
    val usedFeedbackTitle = feedbackInfo.feedbackTitle
        ?: stringResource(id = R.string.fragrance_feedback_title)
    val usedFeedbackButtonBackgroundColor = feedbackInfo.feedbackButtonLabelColor
        ?: colorResource(id = R.color.feedback_content_color)
    val usedFeedbackTextColor = feedbackInfo.feedbackTitleColor
        ?: colorResource(id = R.color.feedback_content_color)

    val usedPositiveFeedbackLabel = feedbackInfo.positiveButtonLabel
        ?: stringResource(id = R.string.global_yes)
    // Icon URLs have no fallback and stay nullable; each button also gets a like or dislike
    // placeholder drawable.
    val usedPositiveIconUrl = feedbackInfo.positiveIconUrl
    val usedPositiveIconTintColor = feedbackInfo.positiveIconResTintColor
        ?: colorResource(id = R.color.grey_charcoal)

    val usedNegativeFeedbackLabel = feedbackInfo.negativeButtonLabel
        ?: stringResource(id = R.string.global_no)
    val usedNegativeIconUrl = feedbackInfo.negativeIconUrl
    val usedNegativeIconTintColor = feedbackInfo.negativeIconResTintColor
        ?: colorResource(id = R.color.grey_charcoal)

    // Reports the choice and marks the feedback as given, which hides the section.
    val onSelected: (Boolean) -> Unit = { isPositive ->
        onFeedBackClick(feedbackInfo.informationID, isPositive)
        stateProvider.setFeedbackAsProvided(feedbackInfo.informationID)
    }

    // Fixed to false so the left button reports a dislike; onLikeClicked reports true.
    val onDislikeClicked = {
        onSelected(false)
    }

    val onLikeClicked = {
        onSelected(true)
    }

    // Shown only while the flag is false, so setFeedbackAsProvided makes the row fade and shrink
    // away instead of vanishing; the caller's modifier sits on this animated container.
    AnimatedVisibility(
        visible = !isFeedbackProvided.value,
        modifier = modifier,
        exit = fadeOut() + shrinkVertically()
    ) {
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1F) gives the title all width left after the spacers and buttons, so a long
            // title wraps instead of pushing the buttons out.
            Text(
                text = usedFeedbackTitle,
                modifier = Modifier
                    .weight(1F)
                    .fillMaxWidth(),
                color = usedFeedbackTextColor,
                textAlign = TextAlign.Start,
                style = PuraTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.Normal
                )
            )

            // The Spacer's only size is its start padding, giving a small gap before the buttons;
            // the gap between the buttons is the larger normal padding.
            Spacer(
                modifier = Modifier.padding(
                    start = PuraTheme.globalDimens.paddingSmall
                )
            )
            FragranceFAQFeedbackButton(
                buttonLabel = usedNegativeFeedbackLabel,
                imageUrl = usedNegativeIconUrl,
                placeholderRes = R.drawable.ic_dislike,
                contentDescription = stringResource(id = R.string.cd_global_btn_feedback),
                onClick = onDislikeClicked,
                contentColor = usedFeedbackButtonBackgroundColor,
                iconTint = usedNegativeIconTintColor
            )

            Spacer(
                modifier = Modifier.padding(
                    start = PuraTheme.globalDimens.paddingNormal
                )
            )

            FragranceFAQFeedbackButton(
                buttonLabel = usedPositiveFeedbackLabel,
                imageUrl = usedPositiveIconUrl,
                placeholderRes = R.drawable.ic_like,
                contentDescription = stringResource(id = R.string.cd_global_btn_feedback),
                onClick = onLikeClicked,
                contentColor = usedFeedbackButtonBackgroundColor,
                iconTint = usedPositiveIconTintColor
            )
        }
    }
}
