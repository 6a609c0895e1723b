/*
 * Renders a card's footer based on its footer type and action type. One path is a feedback section
 * that logs the answer and briefly shows a toast. The other is a navigation link that logs the tap
 * and forwards deep links to the caller. Both paths report through the view model's logging
 * methods, while opening a deep link is left to the onDeepLinkClicked lambda. Unsupported footer
 * or action types render nothing inside the bottom-aligned box.
 */
package com.daldevio.android.gettingstartedwithpura

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.baseui.viewmodel.FeedbackSectionViewModel
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.CardItem
import com.daldevio.datasources.entity.gettingstartedwithpura.FooterTypeEnum
import com.daldevio.designsystem.components.NavigationSection
import com.daldevio.designsystem.components.PuraToast
import com.daldevio.designsystem.components.faqfeedback.FeedbackInfo
import com.daldevio.designsystem.components.faqfeedback.FeedbackSection
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel
import com.daldevio.android.R

/**
 * Footer of a card: either a navigation link style footer with text and button/text,
 * or a feedback section.
 */
@Composable
fun GettingStartedWithPuraFooterSection(
    cardItem: CardItem,
    onDeepLinkClicked: (Uri) -> Unit,
    model: GettingStartedWithPuraViewModel = koinViewModel()
) {
    // The feedback branch reads the label, icon and tint fields of these details, while the
    // navigation branch reads only text, textColor and androidUrl.
    val footerDetails = cardItem.itemDetails.footer.details
    val footerType = cardItem.itemDetails.footer.type
    // Padding comes first, so the bottom and horizontal insets are taken from the available space
    // before fillMaxWidth fills what is left.
    val footerModifier = Modifier
        .padding(bottom = PuraTheme.globalDimens.padding40)
        .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
        .fillMaxWidth()
        .wrapContentHeight()

    // Maps the three positional strings, in order, to item id, link type and link value on the
    // view model call.
    val logNavigationLinkClicked: (String, String, String) -> Unit = { educationalItemId, navigationLinkType, navigationLinkUsed ->
        model.logGettingStartedWithPuraEducationalItemNavigationLinkUsed(
            educationalItemId = educationalItemId,
            navigationLinkType = navigationLinkType,
            navigationLinkUsed = navigationLinkUsed
        )
    }

    // fillMaxSize is appended after wrapContentHeight, so the box takes all remaining space and
    // BottomCenter pushes the footer to its bottom edge.
    Box(
        modifier = footerModifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        when (footerType) {
            FooterTypeEnum.FEEDBACK -> {
                when (footerDetails.action.type) {
                    ActionTypeEnum.TOAST -> {
                        // remember keeps the flag across recompositions; without it every
                        // recomposition would reset the toast to hidden.
                        val showFeedbackToast = remember { mutableStateOf(false) }
                        val showToast = { showFeedbackToast.value = true }
                        val hideToast = { showFeedbackToast.value = false }
                        // Logging happens before the flag is set, so each answer is recorded even
                        // when the toast is already visible.
                        val onFeedbackProvided: (String, Boolean) -> Unit = { informationId, isPositiveFeedback ->
                            model.logGettingStartedWithPuraEducationalItemFeedbackProvided(
                                educationalItemId = informationId,
                                isFeedbackPositive = isPositiveFeedback
                            )
                            showToast()
                        }

                        // Hide the toast again after it has been shown for a while
                        LaunchedEffect(showFeedbackToast.value) {
                            // The effect restarts only when the flag changes. A second answer
                            // while the toast is up leaves the key true, so the 4000 ms timer is
                            // not restarted. When the flag returns to false, the effect runs again
                            // and does nothing.
                            if (showFeedbackToast.value) {
                                delay(4000L)
                                hideToast()
                            }
                        }

                        // The same textColor is used for both the title and the button labels.
                        FeedbackSection(
                            feedbackInfo = FeedbackInfo(
                                informationID = cardItem.id,
                                feedbackTitle = footerDetails.text,
                                feedbackTitleColor = footerDetails.textColor,
                                feedbackButtonLabelColor = footerDetails.textColor,
                                positiveButtonLabel = footerDetails.action.details.positiveLabel,
                                negativeButtonLabel = footerDetails.action.details.negativeLabel,
                                positiveIconUrl = footerDetails.action.details.positiveIconUrl,
                                negativeIconUrl = footerDetails.action.details.negativeIconUrl,
                                negativeIconResTintColor = footerDetails.action.details.negativeIconResTintColor,
                                positiveIconResTintColor = footerDetails.action.details.positiveIconResTintColor
                            ),
                            onFeedBackClick = onFeedbackProvided,
                            stateProvider = koinViewModel<FeedbackSectionViewModel>()
                        )

                        // Drawn after FeedbackSection in the same box and given the current flag
                        // value, so it recomposes whenever the flag flips.
                        PuraToast(
                            stringResource(R.string.feedback_interaction_message),
                            hideToast,
                            showFeedbackToast.value,
                            PuraTheme.globalDimens.paddingNone
                        )
                    }
                    else -> {
                        // Other action types are not supported
                    }
                }
            }
            FooterTypeEnum.NAVIGATION -> {
                // The tap is logged before dispatch for every action type, with the enum name as
                // the link type; a null androidUrl is logged as the text null.
                val onNavigationLinkClick: () -> Unit = {
                    val actionType = footerDetails.action.type
                    logNavigationLinkClicked(
                        cardItem.id,
                        actionType.name,
                        footerDetails.action.details.androidUrl.toString()
                    )
                    when (actionType) {
                        ActionTypeEnum.DEEP_LINK -> {
                            // A DEEP_LINK action with a null androidUrl is logged but not
                            // forwarded; otherwise the string is parsed into a Uri for the caller.
                            footerDetails.action.details.androidUrl?.let {
                                onDeepLinkClicked(Uri.parse(it))
                            }
                        }
                        else -> {
                            // Other action types are not supported
                        }
                    }
                }
                // Only the text, colour and click lambda come from the footer here; action labels
                // and icons are not used on this path.
                NavigationSection(
                    navigationText = footerDetails.text,
                    color = footerDetails.textColor,
                    onNavigateToClicked = onNavigationLinkClick
                )
            }
            else -> {
                // Other footer types are not supported.
            }
        }
    }
}
