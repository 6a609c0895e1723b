/*
 * Builds each composable lambda used by the Alexa skill screens once, as a private top-level
 * value, and exposes it through an internal field of the object, so every read of a field returns
 * the same instance. The lambdas draw scaffold bottom bars, button labels, animated text, a
 * spinner, a check-mark image, the link and unlink screens in one fixed state each, and an unlink
 * item. The screen lambdas pass method references to the object's own handler functions, so every
 * callback they hand out belongs to that object.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ScaffoldBottomBarEdgeToEdge
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.AlexaStringIds
import unnamed.DrawableRes

/**
 * The bodies here and at the next scaffold lambda and the empty-scaffold lambda are identical, but
 * each is still its own instance, so each field below points to a different object.
 */
private val scaffoldEdgeToEdgeLambda: @Composable () -> Unit =
    @Composable {
        ScaffoldBottomBarEdgeToEdge()
    }

private val scaffoldBottomBarLambda: @Composable () -> Unit =
    @Composable {
        ScaffoldBottomBarEdgeToEdge()
    }

/**
 * The RowScope receiver means this can only run inside a RowScope; it draws the link-skill label
 * resolved from string resources.
 */
private val linkSkillButtonLambda: @Composable RowScope.() -> Unit =
    @Composable {
        ButtonText(stringResource(AlexaStringIds.link_alexa_link_skill_btn))
    }

private val learnMoreButtonLambda: @Composable RowScope.() -> Unit =
    @Composable {
        UnderlinedButtonTextNew(
            stringResource(AlexaStringIds.link_alexa_learn_more_btn)
        )
    }

private val emptyScaffoldLambda: @Composable () -> Unit =
    @Composable {
        ScaffoldBottomBarEdgeToEdge()
    }

/**
 * This matches the content lambda of an AnimatedContent whose target is a String: each target
 * string is drawn in the bodyLarge style.
 */
private val animatedTextLambda: @Composable AnimatedContentScope.(String) -> Unit =
    @Composable
    { targetText ->
        Text(text = targetText, style = PuraTheme.typography.bodyLarge)
    }

/**
 * The AnimatedVisibilityScope receiver makes this usable only as AnimatedVisibility content.
 */
private val progressSpinnerLambda: @Composable AnimatedVisibilityScope.() -> Unit =
    @Composable {
        ProgressSpinner()
    }

private val linkCompleteImageLambda: @Composable AnimatedVisibilityScope.() -> Unit =
    @Composable {
        // The contentDescription comes from a string resource, so accessibility services read out
        // that linking is complete.
        Image(
            painter = painterResource(DrawableRes.ic_circle_check),
            contentDescription = stringResource(AlexaStringIds.alexa_linking_complete)
        )
    }

private val initialProgressLambda: @Composable () -> Unit =
    @Composable {
        InitialProgressScreen(ComposableSingletonsAlexaSkillScreenKt::onInitialProgressCancel)
    }

private val linkNotStartedLambda: @Composable () -> Unit =
    @Composable {
        // The arguments are positional: only the first handler takes a String, and the other three
        // take none, so reordering them changes which LinkAlexaScreen parameter each handler
        // fills.
        val state = AlexaLinkWorkflowState.NotStarted
        LinkAlexaScreen(
            state,
            false,
            ComposableSingletonsAlexaSkillScreenKt::onNotStartedCodeChange,
            ComposableSingletonsAlexaSkillScreenKt::onNotStartedSubmit,
            ComposableSingletonsAlexaSkillScreenKt::onNotStartedCancel,
            ComposableSingletonsAlexaSkillScreenKt::onNotStartedRetry
        )
    }

private val linkObtainingLambda: @Composable () -> Unit =
    @Composable {
        // Same layout as the NotStarted lambda, with the ObtainingResources state and its own set
        // of four handlers.
        val state = AlexaLinkWorkflowState.ObtainingResources
        LinkAlexaScreen(
            state,
            false,
            ComposableSingletonsAlexaSkillScreenKt::onObtainResourcesCodeChange,
            ComposableSingletonsAlexaSkillScreenKt::onObtainResourcesSubmit,
            ComposableSingletonsAlexaSkillScreenKt::onObtainResourcesCancel,
            ComposableSingletonsAlexaSkillScreenKt::onObtainResourcesRetry
        )
    }

private val linkCompleteLambda: @Composable () -> Unit =
    @Composable {
        // Complete state, wired to the onLink handlers in the same code-change, submit, cancel,
        // retry order.
        val state = AlexaLinkWorkflowState.Complete
        LinkAlexaScreen(
            state,
            false,
            ComposableSingletonsAlexaSkillScreenKt::onLinkCodeChange,
            ComposableSingletonsAlexaSkillScreenKt::onLinkSubmit,
            ComposableSingletonsAlexaSkillScreenKt::onLinkCancel,
            ComposableSingletonsAlexaSkillScreenKt::onLinkRetry
        )
    }

private val unlinkNotStartedLambda: @Composable () -> Unit =
    @Composable {
        // The third reference takes a Boolean and the first two take nothing; the in-progress and
        // complete lambdas below keep the same shape.
        UnlinkAlexaScreen(
            AlexaUnlinkWorkflowState.NOT_STARTED,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkStartClick,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkStartCancel,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkConfirmChange
        )
    }

private val unlinkInProgressLambda: @Composable () -> Unit =
    @Composable {
        // The handler names differ from the not-started set, but the shapes line up by position:
        // two with no arguments, then one Boolean.
        UnlinkAlexaScreen(
            AlexaUnlinkWorkflowState.IN_PROGRESS,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkProgressCancel,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkProgressDone,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkProgressChange
        )
    }

private val unlinkCompleteLambda: @Composable () -> Unit =
    @Composable {
        UnlinkAlexaScreen(
            AlexaUnlinkWorkflowState.COMPLETE,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkConfirmClick,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkDismissClick,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkAcknowledgeChange
        )
    }

private val unlinkAlexaItemLambda: @Composable () -> Unit =
    @Composable {
        UnlinkAlexaItem(
            "Unlink Alexa",
            DrawableRes.ic_sign_out,
            ComposableSingletonsAlexaSkillScreenKt::onUnlinkAlexaClick
        )
    }

// Shared composable lambda instances used by the Alexa skill screens.
object ComposableSingletonsAlexaSkillScreenKt {
    /**
     * Every field here refers to a top-level value that is already built, so reading it never
     * creates a new lambda.
     */
    internal val `lambda$2125080881` = scaffoldEdgeToEdgeLambda

    internal val `lambda$_46084977` = scaffoldBottomBarLambda

    internal val `lambda$399311793` = linkSkillButtonLambda

    internal val `lambda$847101830` = learnMoreButtonLambda

    internal val `lambda$_566453482` = emptyScaffoldLambda

    internal val `lambda$_924676542` = animatedTextLambda

    internal val `lambda$525351694` = progressSpinnerLambda

    internal val `lambda$2100556343` = linkCompleteImageLambda

    internal val `lambda$543974231` = initialProgressLambda

    internal val `lambda$_933724481` = linkNotStartedLambda

    internal val `lambda$_6196569` = linkObtainingLambda

    internal val `lambda$_1067584937` = linkCompleteLambda

    internal val `lambda$_273718952` = unlinkNotStartedLambda

    internal val `lambda$_42999673` = unlinkInProgressLambda

    internal val `lambda$495732791` = unlinkCompleteLambda

    internal val `lambda$1197809553` = unlinkAlexaItemLambda

    /**
     * Click target handed to UnlinkAlexaItem by unlinkAlexaItemLambda.
     */
    fun onUnlinkAlexaClick() {
    }

    fun onUnlinkConfirmClick() {
    }

    fun onUnlinkDismissClick() {
    }

    /**
     * Fills the Boolean callback slot of UnlinkAlexaScreen in the COMPLETE state.
     */
    fun onUnlinkAcknowledgeChange(it: Boolean) {
    }

    /**
     * Passed as the cancel callback to InitialProgressScreen.
     */
    fun onInitialProgressCancel() {
    }

    /**
     * Receives the String callback from LinkAlexaScreen in the Complete state.
     */
    fun onLinkCodeChange(it: String) {
    }

    fun onLinkSubmit() {
    }

    fun onLinkCancel() {
    }

    fun onLinkRetry() {
    }

    /**
     * The handlers from here to onUnlinkConfirmChange serve the NOT_STARTED unlink screen.
     */
    fun onUnlinkStartClick() {
    }

    fun onUnlinkStartCancel() {
    }

    fun onUnlinkConfirmChange(it: Boolean) {
    }

    /**
     * The handlers from here to onUnlinkProgressChange serve the IN_PROGRESS unlink screen.
     */
    fun onUnlinkProgressCancel() {
    }

    fun onUnlinkProgressDone() {
    }

    fun onUnlinkProgressChange(it: Boolean) {
    }

    /**
     * The handlers from here to onObtainResourcesRetry serve LinkAlexaScreen in the
     * ObtainingResources state.
     */
    fun onObtainResourcesCodeChange(it: String) {
    }

    fun onObtainResourcesSubmit() {
    }

    fun onObtainResourcesCancel() {
    }

    fun onObtainResourcesRetry() {
    }

    /**
     * The handlers from here to the end serve LinkAlexaScreen in the NotStarted state; this one
     * takes the String callback.
     */
    fun onNotStartedCodeChange(it: String) {
    }

    fun onNotStartedSubmit() {
    }

    fun onNotStartedCancel() {
    }

    fun onNotStartedRetry() {
    }
}
