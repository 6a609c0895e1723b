package com.daldevio.android

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.core.MainActivity
import com.daldevio.aws.user.AwsUserManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser
import unnamed.AppTheme

/** What a user sees and taps on the Compose screens of an activity (and of a dialog shown over it), as the job tests drive them. */
object ComposeScreen {

    // Both starts pause Robolectric's Choreographer: frames then follow the looper's clock, so a screen with an endless animation
    // (a progress spinner) still settles.

    /** A new user (signed up and in through the app's AuthRepository, with the "Office" diffuser) starts MainActivity. */
    internal fun signedInMain(emailPrefix: String): MainActivity {
        signUpAndClaimOfficeDiffuser(emailPrefix)
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /** The signed-in user's email (after [signedInMain] or standin.signUpAndClaimOfficeDiffuser). */
    fun signedInEmail(): String = runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().getCurrentUser()!!.email!! }

    /** An activity showing [content] in the app's theme, as a screen of the program's navigation graph shows it. */
    fun host(content: @Composable () -> Unit): ComponentActivity {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also {
            it.setContent { AppTheme { content() } }
            settle()
        }
    }

    /** Lets a screen's frames, effects and background work run (about five seconds of the main looper's clock). */
    fun settle() = repeat(10) { Thread.sleep(200); ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        return activity.window.decorView.semantics() + dialog?.window?.decorView?.semantics().orEmpty()
    }

    private fun SemanticsNode.labels() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.labels() }

    /** Types [text] into the one text field shown (its SetText action). */
    fun type(activity: Activity, text: String) {
        nodes(activity).single { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Taps the clickable node that shows [text] (the last such node, so a dialog's button before the screen's own; or its nearest clickable ancestor). */
    fun tap(activity: Activity, text: String) {
        var node: SemanticsNode? = nodes(activity).lastOrNull { text in it.labels() } ?: error("'$text' not shown; shown: ${texts(activity)}")
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }
}

// The compose-root walkers the job tests share.

/** The Compose roots in this view's tree (the view itself, if it is one). */
internal fun View.composeRoots(): List<ViewRootForTest> =
    if (this is ViewRootForTest) listOf(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).composeRoots() } }.orEmpty()

/** The first Compose root in this view's tree (the view itself, if it is one); null if there is none. */
internal fun View.findRoot(): View? =
    if (this is ViewRootForTest) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRoot() } }

/** This node and the nodes below it, depth first. */
internal fun SemanticsNode.subtree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.subtree() }

/** The first node, depth first from this one, that [match]es; null if none does. */
internal fun SemanticsNode.find(match: (SemanticsNode) -> Boolean): SemanticsNode? =
    if (match(this)) this else children.firstNotNullOfOrNull { it.find(match) }

/**
 * The unmerged semantics nodes of the Compose roots in this view's tree, depth first; with [layOut], each root is laid out first
 * (Robolectric runs no draw pass, where Compose measures, and lazy lists compose their items while measured).
 */
internal fun View.semantics(layOut: Boolean = false): List<SemanticsNode> =
    composeRoots().flatMap { root -> if (layOut) root.measureAndLayoutForTest(); root.semanticsOwner.unmergedRootSemanticsNode.subtree() }
