/*
 * Builds reusable navigation transition bundles for Jetpack Compose. Each public bundle packs four
 * function references into a NavGraphTransition or NavHostTransition, alternating functions that
 * return an EnterTransition with ones that return an ExitTransition. Every private function
 * receives an AnimatedContentTransitionScope and returns one of three things: a slide from
 * slideIntoContainer or slideOutOfContainer, a fadeIn or fadeOut that ignores the scope, or null.
 * Durations come from two millisecond constants fed into tween. A single getter picks an exit
 * duration from a remote feature flag each time it is read.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Companion.Down
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Companion.Left
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Companion.Right
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection.Companion.Up
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween

import com.daldevio.base.featureflags.FeatureFlags

object NavGraphTransitionDefaults {

    /**
     * Duration in milliseconds given to tween by every transition here except
     * slideLeftGraphExitSlow, so changing it retimes all the others at once.
     */
    const val TransitionDelay = 300
    /**
     * Twice TransitionDelay (600 against 300 ms). It is used by slideLeftGraphExitSlow and
     * returned by exitTransitionDurationForOnboarding when the flag is on.
     */
    const val TransitionDelaySlower = 600
    /**
     * All four slots yield null rather than a transition, and none of them reads the scope
     * argument.
     */
    val none = NavGraphTransition(::noneGraphEnter, ::noneGraphExit, ::noneGraphEnterAlt, ::noneGraphExitAlt)
    /**
     * Slots pair by return type, enter then exit, twice. Here the first pair slides with Left and
     * the second pair with Right, all over 300 ms.
     */
    val slideHorizontal = NavGraphTransition(
        ::slideLeftGraphEnter, ::slideLeftGraphExit, ::slideRightGraphEnter, ::slideRightGraphExit
    )
    /**
     * Same directions as slideHorizontal, but only the second slot, the Left exit, uses
     * TransitionDelaySlower. That exit runs 600 ms while the other three stay at 300 ms, so it
     * outlasts its paired enter by 300 ms.
     */
    val slideHorizontalSlowerExit = NavGraphTransition(
        ::slideLeftGraphEnterSlow, ::slideLeftGraphExitSlow, ::slideRightGraphEnterSlow, ::slideRightGraphExitSlow
    )
    /**
     * Mirror of slideHorizontal: the first pair uses Right and the second pair Left. Swapping this
     * bundle in reverses the horizontal direction without changing timing.
     */
    val slideHorizontalInverse = NavGraphTransition(
        ::slideRightGraphEnterAlt, ::slideRightGraphExitAlt, ::slideLeftGraphEnterAlt, ::slideLeftGraphExitAlt
    )
    /**
     * Mixes motion kinds: the first enter slides Up and the first exit only fades, while the
     * second pair fades in and then slides Down, all over 300 ms.
     */
    val slideVertical =
        NavGraphTransition(::slideUpGraphEnter, ::fadeOutGraphExitAltTwo, ::fadeInGraphEnter, ::slideDownGraphExit)
    /**
     * All four slots fade over 300 ms. The referenced functions match the other graph fade
     * functions in everything but name.
     */
    val fadeIn = NavGraphTransition(
        ::fadeInGraphEnterAlt, ::fadeOutGraphExit, ::fadeInGraphEnterAltTwo, ::fadeOutGraphExitAlt
    )
    /**
     * Host counterpart of slideHorizontal, built from separate host functions, so editing the
     * graph functions leaves host timing untouched.
     */
    val slideHorizontalHost = NavHostTransition(
        ::slideLeftHostEnter, ::slideLeftHostExit, ::slideRightHostEnter, ::slideRightHostExit
    )
    val slideHorizontalInverseHost = NavHostTransition(
        ::slideRightHostEnterAlt, ::slideRightHostExitAlt, ::slideLeftHostEnterAlt, ::slideLeftHostExitAlt
    )
    /**
     * Same pattern as slideVertical: slide Up, fade out, fade in, slide Down.
     */
    val slideVerticalHost =
        NavHostTransition(::slideUpHostEnter, ::fadeOutHostExit, ::fadeInHostEnter, ::slideDownHostExit)
    /**
     * Reverses slideVerticalHost within each slot pair. The first enter only fades and the first
     * exit slides Down, while the second enter slides Up and the second exit fades.
     */
    val slideVerticalInverseHost = NavHostTransition(
        ::fadeInHostEnterAlt, ::slideDownHostExitAlt, ::slideUpHostEnterAlt, ::fadeOutHostExitAlt
    )
    val fadeInHost =
        NavHostTransition(::fadeInHostEnterAltTwo, ::fadeOutHostExitAltTwo, ::fadeInHostEnterAltThree, ::fadeOutHostExitAltThree)

    /**
     * Custom getter, so the flag is checked on every read rather than once. It returns 600 when
     * FeatureFlags.Remote.isHomeOnboardingRefreshEnabled() is true and 300 otherwise. No bundle in
     * this object reads it.
     */
    val exitTransitionDurationForOnboarding: Int
        get() = if (FeatureFlags.Remote.isHomeOnboardingRefreshEnabled()) TransitionDelaySlower else TransitionDelay

    // GRAPH
    private fun noneGraphEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition? = null
    /**
     * The none functions use nullable return types so they can return null. Every other function
     * here returns a non-null transition.
     */
    private fun noneGraphExit(scope: AnimatedContentTransitionScope<*>): ExitTransition? = null
    private fun noneGraphEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition? = null
    private fun noneGraphExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition? = null

    /**
     * slideIntoContainer and slideOutOfContainer are methods of the scope, so slide functions need
     * it passed in. The direction constant, Left here, decides the side the content moves along.
     */
    private fun slideLeftGraphEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Left, tween(TransitionDelay))

    private fun slideLeftGraphExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Left, tween(TransitionDelay))

    private fun slideRightGraphEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Right, tween(TransitionDelay))

    private fun slideRightGraphExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Right, tween(TransitionDelay))

    /**
     * The graph Alt slides repeat the plain ones exactly, same direction and 300 ms. They are
     * referenced only by slideHorizontalInverse.
     */
    private fun slideRightGraphEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Right, tween(TransitionDelay))

    private fun slideRightGraphExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Right, tween(TransitionDelay))

    private fun slideLeftGraphEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Left, tween(TransitionDelay))

    private fun slideLeftGraphExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Left, tween(TransitionDelay))

    private fun slideLeftGraphEnterSlow(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Left, tween(TransitionDelay))

    /**
     * The only function using TransitionDelaySlower: its tween lasts 600 ms against the 300 ms of
     * the enter paired with it in slideHorizontalSlowerExit.
     */
    private fun slideLeftGraphExitSlow(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Left, tween(TransitionDelaySlower))

    /**
     * Despite the Slow suffix, this function and slideRightGraphExitSlow use TransitionDelay, 300
     * ms.
     */
    private fun slideRightGraphEnterSlow(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Right, tween(TransitionDelay))

    private fun slideRightGraphExitSlow(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Right, tween(TransitionDelay))

    private fun slideUpGraphEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Up, tween(TransitionDelay))

    /**
     * Fade functions never touch the scope. fadeIn and fadeOut build the transition from the tween
     * alone, so the result is the same whatever content enters or leaves.
     */
    private fun fadeOutGraphExitAltTwo(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    private fun fadeInGraphEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    /**
     * Down here pairs with the Up of slideUpGraphEnter, giving slideVertical opposite vertical
     * motion in its first and last slots.
     */
    private fun slideDownGraphExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Down, tween(TransitionDelay))

    private fun fadeInGraphEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    private fun fadeOutGraphExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    private fun fadeInGraphEnterAltTwo(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    private fun fadeOutGraphExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    // HOST
    private fun slideLeftHostEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Left, tween(TransitionDelay))

    private fun slideLeftHostExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Left, tween(TransitionDelay))

    private fun slideRightHostEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Right, tween(TransitionDelay))

    private fun slideRightHostExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Right, tween(TransitionDelay))

    private fun slideRightHostEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Right, tween(TransitionDelay))

    private fun slideRightHostExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Right, tween(TransitionDelay))

    /**
     * Block body with an explicit return, yet it yields the same Left slide over 300 ms as the
     * expression-bodied functions.
     */
    private fun slideLeftHostEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition {
        return scope.slideIntoContainer(Left, tween(TransitionDelay))
    }

    private fun slideLeftHostExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Left, tween(TransitionDelay))

    private fun slideUpHostEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Up, tween(TransitionDelay))

    private fun fadeOutHostExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    private fun fadeInHostEnter(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    private fun slideDownHostExit(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Down, tween(TransitionDelay))

    private fun fadeInHostEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    /**
     * Fills the first exit slot of slideVerticalInverseHost, whereas slideDownHostExit sits in the
     * last slot of slideVerticalHost.
     */
    private fun slideDownHostExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        scope.slideOutOfContainer(Down, tween(TransitionDelay))

    private fun slideUpHostEnterAlt(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        scope.slideIntoContainer(Up, tween(TransitionDelay))

    private fun fadeOutHostExitAlt(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    private fun fadeInHostEnterAltTwo(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    private fun fadeOutHostExitAltTwo(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))

    /**
     * The AltThree fades are referenced only by fadeInHost, where they fill its last two slots.
     */
    private fun fadeInHostEnterAltThree(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(TransitionDelay))

    private fun fadeOutHostExitAltThree(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(TransitionDelay))
}
