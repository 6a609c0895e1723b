/*
 * Shows a list of fragrance questions in a bottom sheet where at most one answer is open at a
 * time, and collects yes/no feedback for each answer. FragranceFAQBottomSheet holds two pieces of
 * state: an int with the index of the open item (-1 for none) and a boolean for the overlay
 * message. Clicks flow from Question through onQuestionClicked into the sheet's callback, which
 * logs the view and updates the open index; each FAQItem then derives expanded from that index.
 * Feedback taps in Answer log an event, show the overlay for four seconds, and record the item as
 * answered in Preferences so its buttons stay hidden.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.R
import com.daldevio.base.analytics.FragranceFAQItemFeedback
import com.daldevio.base.analytics.FragranceFAQItemViewed
import com.daldevio.base.analytics.FragranceFAQScreen
import com.daldevio.base.utility.Preferences
import com.daldevio.devicecontrol.diffusercontrol.QuestionAndAnswer
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/**
 * The toggle and index helpers below are thin wrappers that read or write a Compose state's value;
 * a write recomposes whatever read that state.
 */
private fun getToggleValue(valueProvider: State<Boolean>): Boolean = valueProvider.value

private fun setToggleValue(valueConsumer: MutableState<Boolean>, value: Boolean) {
    valueConsumer.value = value
}

private fun enableToggle(valueConsumer: MutableState<Boolean>) {
    setToggleValue(valueConsumer, true)
}

private fun disableToggle(valueConsumer: MutableState<Boolean>) {
    setToggleValue(valueConsumer, false)
}

private fun isToggled(valueProvider: State<Boolean>): Boolean =
    getToggleValue(valueProvider)

/**
 * Despite its name, the int state passed here holds the index of the expanded FAQ item, not a
 * scroll position; -1 means no item is open.
 */
private fun getFirstVisibleIndex(valueProvider: MutableIntState): Int = valueProvider.intValue

private fun getScrollIndex(valueProvider: MutableIntState): Int =
    getFirstVisibleIndex(valueProvider)

private fun scrollToIndex(valueConsumer: MutableIntState, index: Int) {
    valueConsumer.intValue = index
}

/**
 * The incoming content fades in while growing vertically and the outgoing content fades out while
 * shrinking, all with the same tween duration in milliseconds, so both halves finish together.
 */
private fun AnimatedContentTransitionScope<Int>.faqExpandTransition(duration: Int): ContentTransform {
    return fadeIn(animationSpec = tween(duration)) + expandVertically(animationSpec = tween(duration)) togetherWith
            fadeOut(animationSpec = tween(duration)) + shrinkVertically(
        animationSpec = tween(duration)
    )
}

/**
 * Draws one question row: the title takes all the width left beside the chevron, and the chevron
 * points up when expanded. The click modifier comes from the caller, so the whole row is the tap
 * target.
 */
@Composable
private fun Question(modifier: Modifier, expanded: Boolean, title: String) {
    val icon =
        if (expanded) R.drawable.ic_chevron_up_thin else R.drawable.ic_chevron_down_thin

    Row(
        modifier = modifier.fillMaxHeight()
            .padding(vertical = AppTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = AppTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start
        )
        // The drawable id is the animated state, so flipping expanded swaps between the two
        // chevron ids and plays the 650 ms fade-and-resize transition.
        AnimatedContent(
            targetState = icon,
            label = "expandableIcon",
            transitionSpec = {
                faqExpandTransition(650)
            }
        ) {
            Icon(painter = painterResource(id = it), contentDescription = null)
        }
    }
}

/**
 * Shows the answer text and, while no feedback is recorded for this faqId, a yes/no prompt; either
 * button reports the choice upward and then records it so the prompt goes away.
 */
@Composable
private fun Answer(
    onFeedbackClick: (String, Boolean) -> Unit,
    questionAndAnswer: QuestionAndAnswer
) {
    val preferences: Preferences = koinInject()
    // The map is seeded from the stored faqId-to-boolean map each time Answer composes; a missing
    // stored map leaves it empty, and an absent key counts as no feedback.
    val hashmap = mutableStateMapOf<String, Boolean>().also {
        preferences.fragranceFAQIsFeedbackProvidedHashMap?.let { it1 -> it.putAll(it1) }
    }
    val isFeedbackProvided = hashmap[questionAndAnswer.faqId] ?: false

    Column(Modifier.fillMaxWidth()) {
        Text(
            text = questionAndAnswer.answer,
            style = AppTheme.typography.body.copy(fontWeight = FontWeight.Normal),
            modifier = Modifier.padding(bottom = AppTheme.spacing.medium),
            color = colorResource(id = R.color.fragrance_faq_expanded_section_content_color)
        )
        // Only an exit animation is set: the prompt is shown while isFeedbackProvided is false and
        // fades and shrinks away once it turns true.
        AnimatedVisibility(
            visible = isFeedbackProvided.not(),
            exit = fadeOut() + shrinkVertically()
        ) {
            Row(
                modifier = Modifier.padding(bottom = AppTheme.spacing.medium),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.fragrance_faq_feedback_title),
                    style = AppTheme.typography.caption.copy(fontWeight = FontWeight.Normal),
                    modifier = Modifier.weight(1f),
                    color = colorResource(id = R.color.fragrance_faq_expanded_section_content_color)
                )
                Spacer(modifier = Modifier.padding(start = AppTheme.spacing.large))
                // The No button reports false; the callback runs before the state write, so the
                // overlay and analytics fire even though this row then animates away.
                FragranceFAQFeedbackButton(
                    actionText = stringResource(R.string.global_no),
                    icon = R.drawable.ic_dislike,
                    contentDescription = stringResource(MiniStrings.cd_global_btn_feedback),
                    action = {
                        onFeedbackClick(questionAndAnswer.faqId, false)
                        markFeedbackProvided(hashmap, questionAndAnswer, preferences)
                    }
                )
                Spacer(modifier = Modifier.padding(start = AppTheme.spacing.regular))
                FragranceFAQFeedbackButton(
                    actionText = stringResource(R.string.global_yes),
                    icon = R.drawable.ic_like,
                    contentDescription = stringResource(MiniStrings.cd_global_btn_feedback),
                    action = {
                        onFeedbackClick(questionAndAnswer.faqId, true)
                        markFeedbackProvided(hashmap, questionAndAnswer, preferences)
                    }
                )
            }
        }
    }
}

/**
 * Writes true both to the in-memory state map, which makes Answer recompose and hide the prompt,
 * and to Preferences, so a later composition seeded from preferences also sees the item as
 * answered. A repeated call just writes true again.
 */
private fun markFeedbackProvided(
    hashmap: MutableMap<String, Boolean>,
    answer: QuestionAndAnswer,
    preferences: Preferences
) {
    hashmap[answer.faqId] = true
    preferences.updateFragranceFAQIsFeedbackProvidedHashMapValue(answer.faqId, true)
}

/**
 * One list entry: the question row, the answer shown only while expanded with a 500 ms
 * fade-and-resize in both directions, and a divider below that is always drawn.
 */
@Composable
private fun FAQItem(
    index: Int,
    expanded: Boolean,
    questionAndAnswer: QuestionAndAnswer,
    onQuestionClick: (Int) -> Unit,
    onFeedbackClick: (String, Boolean) -> Unit
) {
    Column(Modifier.fillMaxWidth()) {
        Question(
            modifier = Modifier.clickable(onClick = { onQuestionClicked(onQuestionClick, expanded, index) }),
            expanded = expanded,
            title = questionAndAnswer.question

        )
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(animationSpec = tween(500)) + expandVertically(animationSpec = tween(500)),
            exit = fadeOut(animationSpec = tween(500)) + shrinkVertically(animationSpec = tween(500))
        ) {
            Answer(onFeedbackClick, questionAndAnswer)
        }
        HorizontalDivider(
            thickness = dimensionResource(R.dimen.fragrance_faq_divider_height),
            color = colorResource(id = R.color.global_border_color)
        )
    }
}

/**
 * Tapping an open item passes -1 so it collapses; tapping a closed one passes its own index, which
 * also closes any other open item because only one index is stored. Example: with item 2 open,
 * tapping item 2 gives -1 and tapping item 4 gives 4.
 */
private fun onQuestionClicked(
    onQuestionClick: (Int) -> Unit,
    expanded: Boolean,
    index: Int
) {
    val resultingIndex = if (expanded) -1 else index
    onQuestionClick(resultingIndex)
}

/**
 * Bottom sheet displaying Fragrance FAQs, providing contextual help to the user.
 * Can initially expand a particular FAQ item. If feedback is provided from the FAQItem, a [ScreenFeedback] will be shown.
 *
 * @param questionId The ID of the FAQ item to expand initially.
 */
@Composable
fun FragranceFAQBottomSheet(
    questionId: String? = null,
    logEvent: (Any) -> Unit,
    onCloseClick: () -> Unit
) {
    AnalyticsScreenLog(FragranceFAQScreen(), LocalLifecycleOwner.current)

    val list = loadFaqs(LocalContext.current)
    // indexOfFirst gives -1 when questionId is null or matches no faqId, so the sheet then opens
    // with everything collapsed. The remember has no key, so a later change of questionId does not
    // open another item.
    val scrollIndex: MutableIntState =
        remember {
            mutableIntStateOf(list.indexOfFirst { faq -> faq.faqId == questionId })
        }
    val isScreenFeedbackVisible = remember { mutableStateOf(false) }
    val showScreenFeedback = remember {
        { enableToggle(isScreenFeedbackVisible) }
    }
    val hideScreenFeedback = remember {
        { disableToggle(isScreenFeedbackVisible) }
    }
    // On a collapse the index is -1, getOrNull returns null and nothing is logged, but -1 is still
    // stored so the item closes. On an open, the item's position and faqId are logged before it
    // expands.
    val onItemViewedCallback = remember(list, logEvent) {
        { index: Int ->
            val faq = list.getOrNull(index)
            if (faq != null) logEvent(FragranceFAQItemViewed(index, faq.faqId))
            scrollToIndex(scrollIndex, index)
        }
    }
    // Any feedback tap shows the overlay first and then logs the question id with whether the
    // answer was Yes.
    val onFeedbackClick = remember(logEvent) {
        { questionId: String, isFeedbackPositive: Boolean ->
            showScreenFeedback()
            logEvent(FragranceFAQItemFeedback(questionId, isFeedbackPositive))
        }
    }

    val feedbackVisible = getToggleValue(isScreenFeedbackVisible)
    // Hides the feedback message again after a few seconds
    LaunchedEffect(feedbackVisible) {
        if (isToggled(isScreenFeedbackVisible)) {
            delay(4_000L)
            hideScreenFeedback()
        }
    }

    // Center alignment, with ScreenFeedback drawn after the Column, places the feedback overlay
    // centered on top of the list.
    Box(contentAlignment = Alignment.Center) {
        Column(
            Modifier.padding(start = AppTheme.spacing.small)
                .padding(vertical = AppTheme.spacing.extraSmall)
                .fillMaxWidth()
        ) {
            TopNavigationBar(onContinueClick = onCloseClick)
            Text(
                text = stringResource(R.string.fragrance_faq_title),
                style = AppTheme.typography.title,
                modifier = Modifier.padding(end = AppTheme.spacing.small)
            )
            LazyColumn(
                modifier = Modifier.padding(end = AppTheme.spacing.small)
                    .padding(top = AppTheme.spacing.extraSmall)
            ) {
                // Every item compares its position with the single stored index, so at most one
                // item is expanded at any time.
                itemsIndexed(list) { index, questionAndAnswer ->
                    FAQItem(
                        index = index,
                        expanded = getScrollIndex(scrollIndex) == index,
                        questionAndAnswer = questionAndAnswer,
                        onQuestionClick = onItemViewedCallback,
                        onFeedbackClick = onFeedbackClick
                    )
                }
            }
        }
        // Visibility comes from the same boolean the timer clears; the close action clears it
        // early.
        ScreenFeedback(
            questionText = stringResource(R.string.fragrance_faq_interaction_feedback),
            onClose = hideScreenFeedback,
            visible = getToggleValue(isScreenFeedbackVisible)
        )
    }
}
