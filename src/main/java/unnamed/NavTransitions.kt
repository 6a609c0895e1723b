/*
 * Defines reusable navigation animation sets for graphs and hosts. Each set property bundles four
 * lambdas. Each lambda runs in an AnimatedContentTransitionScope and delegates to an extension
 * function below that returns a slide, a fade, or null. Every non-null animation uses a tween of
 * TransitionDelay milliseconds, so changing that constant retimes all of them together. The
 * comment on each property lists what its four lambdas produce, in argument order.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import com.daldevio.designsystem.utility.NavGraphTransition
import com.daldevio.designsystem.utility.NavHostTransition

public object NavTransitions {
    /**
     * Duration in milliseconds, passed as durationMillis to every tween in this object. With
     * tween's default FastOutSlowIn easing, each slide or fade runs 300 ms with no start delay.
     */
    const val TransitionDelay = 300

    /**
     * All four lambdas return null, so this set supplies no animation in any slot. The functions
     * it calls declare nullable return types to allow this.
     */
    val emptyTransitions =
        NavGraphTransition(
            { emptyGraphEnter() },
            { emptyGraphExit() },
            { emptyGraphPopEnter() },
            { emptyGraphPopExit() }
        )

    /**
     * In order: slide in toward the right, slide out toward the right, slide in upward, slide out
     * upward.
     */
    val graphSlideRightTransitions =
        NavGraphTransition(
            { graphSlideRightEnter() },
            { graphSlideRightExit() },
            { graphSlideUpEnter() },
            { graphSlideUpExit() }
        )

    /**
     * In order: slide in upward, slide out upward, slide in toward the right, slide out toward the
     * right. This swaps the pairing used by graphSlideRightTransitions.
     */
    val graphSlideUpTransitions =
        NavGraphTransition(
            { graphSlideUpEnterAlt() },
            { graphSlideUpExitAlt() },
            { graphSlideRightEnterAlt() },
            { graphSlideRightExitAlt() }
        )

    /**
     * In order: slide in toward the left, fade out, fade in, slide out downward, mixing both kinds
     * of motion in one set.
     */
    val mixedGraphTransitions =
        NavGraphTransition(
            { graphSlideLeftEnter() },
            { graphFadeExitAlt() },
            { graphFadeEnterAlt() },
            { graphSlideDownPopExit() }
        )

    /**
     * All four lambdas fade, alternating in, out, in, out.
     */
    val graphFadeTransitions =
        NavGraphTransition(
            { graphFadeEnter() },
            { graphFadeExit() },
            { graphFadePopEnter() },
            { graphFadePopExit() }
        )

    /**
     * A host set whose lambdas produce the same motions, in the same order, as
     * graphSlideRightTransitions: right in, right out, up in, up out.
     */
    val graphSlideDownTransitions =
        NavHostTransition(
            { hostSlideRightEnter() },
            { hostSlideRightExit() },
            { hostSlideUpEnter() },
            { hostSlideUpExit() }
        )

    /**
     * Same motions and order as graphSlideUpTransitions: up in, up out, right in, right out. All
     * four are slides, with no fades.
     */
    val hostFadeTransitions: NavHostTransition =
        NavHostTransition(
            { hostSlideUpEnterAlt() },
            { hostSlideUpExitAlt() },
            { hostSlideRightEnterAlt() },
            { hostSlideRightExitAlt() }
        )

    /**
     * Host counterpart of mixedGraphTransitions: slide in toward the left, fade out, fade in,
     * slide out downward.
     */
    val hostFadeOutTransitions: NavHostTransition =
        NavHostTransition(
            { hostSlideLeftEnterAlt() },
            { hostFadeExitAlt() },
            { hostFadeEnterAlt() },
            { hostSlideDownPopExit() }
        )

    /**
     * In order: fade in, slide out downward, slide in toward the left, fade out.
     */
    val mixedHostTransitions: NavHostTransition =
        NavHostTransition(
            { hostFadeEnterJ() },
            { hostSlideDownExit() },
            { hostSlideLeftEnter() },
            { hostFadePopExit() }
        )

    /**
     * Host set that fades in all four slots, alternating in and out.
     */
    val hostFadeAllTransitions: NavHostTransition =
        NavHostTransition(
            { hostFadeEnterK() },
            { hostFadeExitK() },
            { hostFadePopEnterK() },
            { hostFadePopExitK() }
        )

    // NavTransition Functions
    private fun AnimatedContentTransitionScope<*>.hostSlideLeftEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Left,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * Like the other fade-outs here, this takes alpha from 1 to 0 over the tween and leaves the
     * layout size unchanged.
     */
    private fun AnimatedContentTransitionScope<*>.hostFadePopExit(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    /**
     * The four graphFade functions are public members with receivers, so outside callers need
     * NavTransitions in scope, for example through with, to call them. The others here are
     * private.
     */
    fun AnimatedContentTransitionScope<*>.graphFadeEnter(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    fun AnimatedContentTransitionScope<*>.graphFadeExit(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    fun AnimatedContentTransitionScope<*>.graphFadePopEnter(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    fun AnimatedContentTransitionScope<*>.graphFadePopExit(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    /**
     * The K-suffixed host fades match the graphFade functions one for one, differing only in
     * visibility.
     */
    private fun AnimatedContentTransitionScope<*>.hostFadeEnterK(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    private fun AnimatedContentTransitionScope<*>.hostFadeExitK(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    private fun AnimatedContentTransitionScope<*>.hostFadePopEnterK(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    private fun AnimatedContentTransitionScope<*>.hostFadePopExitK(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    // Graph Transition Functions
    private fun AnimatedContentTransitionScope<*>.emptyGraphEnter(): EnterTransition? = null

    private fun AnimatedContentTransitionScope<*>.emptyGraphExit(): ExitTransition? = null

    private fun AnimatedContentTransitionScope<*>.emptyGraphPopEnter(): EnterTransition? = null

    private fun AnimatedContentTransitionScope<*>.emptyGraphPopExit(): ExitTransition? = null

    /**
     * Sliding into the container toward Right moves the incoming content rightward, so it enters
     * from the left side.
     */
    private fun AnimatedContentTransitionScope<*>.graphSlideRightEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * Exiting toward Right moves content off the right side, the same direction as
     * graphSlideRightEnter, so the pair reads as one continuous rightward push.
     */
    private fun AnimatedContentTransitionScope<*>.graphSlideRightExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Right, animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * Up enters from below and moves upward. It pairs with graphSlideUpExit, which leaves through
     * the top.
     */
    private fun AnimatedContentTransitionScope<*>.graphSlideUpEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.graphSlideUpExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Up, animationSpec = tween(durationMillis = TransitionDelay)
        )

    // Host Transition Functions
    private fun AnimatedContentTransitionScope<*>.hostSlideRightEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * The host slides in this block match the graph slides above in direction and timing.
     */
    private fun AnimatedContentTransitionScope<*>.hostSlideRightExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideUpEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideUpExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    // Begin Alternate Graph Transitions
    private fun AnimatedContentTransitionScope<*>.graphSlideRightEnterAlt(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.graphSlideRightExitAlt(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * The Alt graph slides repeat the directions of the non-Alt ones with the same duration.
     */
    private fun AnimatedContentTransitionScope<*>.graphSlideUpEnterAlt(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.graphSlideUpExitAlt(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    // Begin Alternate Host Transitions
    private fun AnimatedContentTransitionScope<*>.hostSlideUpEnterAlt(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideUpExitAlt(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Up,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideRightEnterAlt(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideRightExitAlt(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Right,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    // Begin Alternate Mixed Transitions
    private fun AnimatedContentTransitionScope<*>.graphSlideLeftEnter(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Left,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    /**
     * Uses the named animationSpec argument, which has the same effect as the positional form used
     * elsewhere.
     */
    private fun AnimatedContentTransitionScope<*>.graphFadeExitAlt(): ExitTransition =
        fadeOut(animationSpec = tween(durationMillis = TransitionDelay))

    private fun AnimatedContentTransitionScope<*>.graphFadeEnterAlt(): EnterTransition =
        fadeIn(animationSpec = tween(durationMillis = TransitionDelay))

    /**
     * Down moves the content off the bottom of the container.
     */
    private fun AnimatedContentTransitionScope<*>.graphSlideDownPopExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Down,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostSlideLeftEnterAlt(): EnterTransition =
        slideIntoContainer(
            SlideDirection.Left,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    private fun AnimatedContentTransitionScope<*>.hostFadeExitAlt(): ExitTransition =
        fadeOut(tween(durationMillis = TransitionDelay))

    private fun AnimatedContentTransitionScope<*>.hostFadeEnterAlt(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    /**
     * Host twin of graphSlideDownPopExit, with the same downward exit and duration.
     */
    private fun AnimatedContentTransitionScope<*>.hostSlideDownPopExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Down,
            animationSpec = tween(durationMillis = TransitionDelay)
        )

    // Finish Alternate Mixed Transitions

    private fun AnimatedContentTransitionScope<*>.hostFadeEnterJ(): EnterTransition =
        fadeIn(tween(durationMillis = TransitionDelay))

    /**
     * Same downward slide as hostSlideDownPopExit, used as the second lambda of
     * mixedHostTransitions.
     */
    private fun AnimatedContentTransitionScope<*>.hostSlideDownExit(): ExitTransition =
        slideOutOfContainer(
            towards = SlideDirection.Down,
            animationSpec = tween(durationMillis = TransitionDelay)
        )
}
