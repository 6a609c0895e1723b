/*
 * Shows a bottom sheet of fragrance FAQs as an accordion in which at most one answer is open,
 * because FragranceFAQBottomSheet holds a single selectedIndex and each FAQItem is expanded only
 * when its index equals it. A question click goes from Question through FAQItem to
 * onItemViewedAction, which logs a viewed event and moves the selection. A feedback tap in an
 * Answer's FeedbackSection goes to onFeedback, which shows a toast and logs the answer. A
 * LaunchedEffect keyed on the toast flag hides that toast after four seconds. Answer renders
 * either a link-bearing text or plain text, depending on extractFeedbackLink.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.FragranceFAQItemFeedback
import com.daldevio.base.analytics.FragranceFAQItemViewed
import com.daldevio.base.analytics.ScreenEvents.FragranceFAQScreen
import com.daldevio.baseui.viewmodel.FeedbackSectionViewModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraToast
import com.daldevio.designsystem.components.TextWithClickableSubstring
import com.daldevio.designsystem.components.faqfeedback.FeedbackInfo
import com.daldevio.designsystem.components.faqfeedback.FeedbackSection
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.daldevio.designsystem.utility.toBoldedString
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R
import unnamed.extractFeedbackLink
import unnamed.FragranceFaqLoader

@Composable
fun FragranceFAQBottomSheet(openWithFaqId: String? = null, logEvent: (AnalyticsEvent) -> Unit, onCloseClick: () -> Unit) {
    AnalyticsScreenLog(FragranceFAQScreen(), AnalyticsLocal.current)

    // The order of this list defines the indices used for selection, expansion and the logged
    // position.
    val faqList = FragranceFaqLoader.loadFaqs(LocalContext.current)

    // indexOfFirst gives -1 when openWithFaqId is null or matches no faqId, so nothing starts
    // expanded. If the third FAQ matches, the index is 2 and that item opens. Being remembered,
    // this is computed once, and later changes to openWithFaqId do not move the selection.
    var selectedIndex by remember {
        mutableIntStateOf(faqList.indexOfFirst { it.faqId == openWithFaqId })
    }

    var shouldDisplayFeedbackToast by remember { mutableStateOf(false) }

    val showFeedbackToast: () -> Unit = { shouldDisplayFeedbackToast = true }
    val hideFeedbackToast: () -> Unit = { shouldDisplayFeedbackToast = false }

    // A collapse arrives as -1, so getOrNull returns null and no viewed event is logged. The
    // selection is still set to -1, which closes every item.
    val onItemViewedAction: (Int) -> Unit = { index ->
        faqList.getOrNull(index)?.let { qa ->
            logEvent(FragranceFAQItemViewed(
                position = index,
                questionId = qa.faqId
            ))
        }
        selectedIndex = index
    }

    // The toast is raised before the event is logged, with the question id and helpful flag as
    // FeedbackSection reports them.
    val onFeedback: (String, Boolean) -> Unit = { questionId, helpful ->
        showFeedbackToast()
        logEvent(FragranceFAQItemFeedback(
            questionId = questionId,
            helpful = helpful
        ))
    }

    // Hides the feedback toast again after a few seconds
    LaunchedEffect(shouldDisplayFeedbackToast) {
        // The key is the flag itself, so a second feedback while the toast is showing does not
        // restart the timer, and the toast closes four seconds after it first appeared. Closing it
        // by hand turns the key to false, which cancels the pending delay.
        if (shouldDisplayFeedbackToast) {
            delay(4000)
            hideFeedbackToast()
        }
    }

    // The toast is placed after the column in the Box, so it draws above the list.
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = PuraTheme.globalDimens.padding40).padding(top = PuraTheme.globalDimens.paddingXxsmall)
                .fillMaxSize()
                .smoothSlideDownToClose(onCloseClick)
        ) {
            TopNavigationBar(onCloseClick = onCloseClick)
            Text(
                text = stringResource(R.string.fragrance_faq_title),
                modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.bodyXLarge
            )

            LazyColumn(
                modifier = Modifier
                    .padding(end = PuraTheme.globalDimens.paddingLarge)
                    .padding(top = PuraTheme.globalDimens.padding40)
            ) {
                // The index given here is the one FAQItem sends back on click, so the logged
                // position equals the list index.
                itemsIndexed(faqList) { index, questionAndAnswer ->
                    FAQItem(
                        index = index,
                        expanded = selectedIndex == index,
                        questionAndAnswer = questionAndAnswer,
                        onQuestionClick = onItemViewedAction,
                        onFeedbackClick = onFeedback
                    )
                }
            }
        }
        PuraToast(
            text = stringResource(R.string.feedback_interaction_message),
            onCloseClick = hideFeedbackToast,
            visible = shouldDisplayFeedbackToast
        )
    }
}

/**
 * Draws one FAQ row: a clickable question, an answer that animates open and closed, and a divider
 * below. Expansion state is not kept here; it comes from the caller.
 */
@Composable
fun FAQItem(index: Int, expanded: Boolean, questionAndAnswer: QuestionAndAnswer, onQuestionClick: (Int) -> Unit, onFeedbackClick: (String, Boolean) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Sending -1 matches no index, so the item collapses. Clicking a different item sends its
        // own index, which replaces the old selection and closes the previously open item.
        Question(
            modifier = Modifier.clickable {
                // Clicking an expanded question collapses it
                onQuestionClick(if (expanded) -1 else index)
            },
            expanded = expanded,
            title = questionAndAnswer.question
        )

        // Entry and exit both fade and resize over 500 ms, so opening and closing take equal time.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(
                animationSpec = tween(durationMillis = 500)
            ) +
                    expandVertically(
                        animationSpec = tween(durationMillis = 500)
                    ),
            exit = fadeOut(
                animationSpec = tween(durationMillis = 500)
            ) +
                    shrinkVertically(
                        animationSpec = tween(durationMillis = 500)
                    )
        ) {
            // AnimatedVisibility composes the answer only while it is visible or animating out.
            // The feedback view model below is therefore requested only for open items.
            Answer(
                onFeedbackClick = onFeedbackClick,
                questionAndAnswer = questionAndAnswer
            )
        }

        HorizontalDivider(
            thickness = dimensionResource(R.dimen.fragrance_faq_divider_height),
            color = colorResource(R.color.global_border_color)
        )
    }
}

/**
 * Shows the answer body and, under it, the feedback controls for this FAQ's id.
 */
@Composable
fun Answer(onFeedbackClick: (String, Boolean) -> Unit, questionAndAnswer: QuestionAndAnswer) {
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on the answer text, so the link parsing is repeated only when that text changes,
        // not on every recomposition.
        val feedbackLinkInfo = remember(questionAndAnswer.answer) { extractFeedbackLink(questionAndAnswer.answer) }

        // With link info, only linkPhrase is clickable and opens the extracted url. Without it,
        // the raw answer is passed through toBoldedString.
        if (feedbackLinkInfo != null) {
            TextWithClickableSubstring(
                text = feedbackLinkInfo.textWithoutLink,
                clickableSubstring = feedbackLinkInfo.linkPhrase,
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingXlarge),
                spanStyle = SpanStyle(color = colorResource(R.color.system_call_out_dark)),
                textStyle = PuraTheme.typography.body.copy(
                    color = colorResource(R.color.fragrance_faq_expanded_section_content_color),
                    fontWeight = FontWeight.Normal
                ),
                onClick = { uriHandler.openUri(feedbackLinkInfo.url) }
            )
        } else {
            Text(
                text = questionAndAnswer.answer.toBoldedString(SpanStyle(fontWeight = FontWeight.SemiBold)),
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingXlarge),
                color = colorResource(R.color.fragrance_faq_expanded_section_content_color),
                style = PuraTheme.typography.body.copy(
                    fontWeight = FontWeight.Normal
                )
            )
        }
        // koinViewModel is called without a key, so answers under the same ViewModelStoreOwner
        // share one FeedbackSectionViewModel instance.
        FeedbackSection(
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingXlarge)
                .wrapContentHeight().fillMaxWidth(),
            feedbackInfo = FeedbackInfo(
                informationID = questionAndAnswer.faqId
            ),
            onFeedBackClick = onFeedbackClick,
            stateProvider = koinViewModel<FeedbackSectionViewModel>()
        )
    }
}

/**
 * Draws the question title with a chevron. The chevron points up when expanded and down when
 * collapsed, and swapping between the two is animated.
 */
@Composable
fun Question(modifier: Modifier, expanded: Boolean, title: String) {
    val iconRes = if (expanded) {
        R.drawable.ic_chevron_up_thin
    } else {
        R.drawable.ic_chevron_down_thin
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = PuraTheme.globalDimens.paddingLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the title all the width the chevron leaves, so the icon stays at the
        // row's end and long titles wrap.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = PuraTheme.typography.body.copy(
                fontWeight = FontWeight.Medium
            ),
            textAlign = TextAlign.Start
        )

        // 650 ms is longer than the answer's 500 ms animation, so the chevron finishes changing
        // after the answer has settled.
        val iconTransitionDuration = 650
        // The target is the drawable id, which changes only when expanded flips, so the icon
        // transition runs only on open or close.
        AnimatedContent(
            targetState = iconRes,
            transitionSpec = {
                (fadeIn(
                    animationSpec = tween(durationMillis = iconTransitionDuration)
                ) + expandVertically(
                    animationSpec = tween(durationMillis = iconTransitionDuration)
                )) togetherWith
                        (fadeOut(
                            animationSpec = tween(durationMillis = iconTransitionDuration)
                        ) + shrinkVertically(
                            animationSpec = tween(durationMillis = iconTransitionDuration)
                        ))
            },
            label = "expandableIcon"
        ) { icon ->
            Icon(
                painter = painterResource(icon),
                contentDescription = null
            )
        }
    }
}
