package standin

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.core.MainActivity
import com.daldevio.android.main.MainFragmentCompose
import com.daldevio.base.utility.Preferences
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen's job tests' start (with StartRunner): signs up, claims the "Office" diffuser ([signUpAndClaimOfficeDiffuser]),
 * then launches MainActivity as the app's next start does (with [intent], as a link or notification starts it); returns the activity (showing MainFragmentCompose) and the MAC.
 * Each test class runs in its own JVM: the app's static state is not reset between the tests of one class.
 */
internal fun launchSignedInMain(emailPrefix: String, introShown: Boolean = true, intent: Intent? = null): Pair<MainActivity, String> {
    val (main, mac) = launchSignedIn(emailPrefix, introShown, intent)
    check(main.mainFragment() != null) { "not on the main screen: ${main.supportFragmentManager.fragments}" }
    return main to mac
}

/** As [launchSignedInMain], for a start that ends on another screen than the main one (an Alexa app link, no Play services). */
internal fun launchSignedIn(emailPrefix: String, introShown: Boolean = true, intent: Intent? = null): Pair<MainActivity, String> {
    // The list's loading animations run for ever: frames come only as the test moves the clock on.
    ShadowChoreographer.setPaused(true)
    val mac = signUpAndClaimOfficeDiffuser(emailPrefix)
    // The claim's first list load can be answered before the finish: the app starts from a new session, as after a restart.
    UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
    UserSessionScope.closeScope()
    KoinPlatform.getKoin().get<Preferences>().introAlreadyShown = introShown
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    main.idle()
    return main to mac
}

internal fun MainActivity.mainFragment() = supportFragmentManager.fragments.filterIsInstance<MainFragmentCompose>().singleOrNull()

/** Lets the main looper run; Compose measures and places on the frame's draw pass, which Robolectric does not run, so the roots are laid out here. */
internal fun MainActivity.idle() = repeat(5) {
    Thread.sleep(100)
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    composeRoots().forEach { it.measureAndLayoutForTest() }
}

internal fun MainActivity.waitFor(text: String) {
    val end = System.currentTimeMillis() + 20_000
    while (text !in texts()) {
        check(System.currentTimeMillis() < end) { "no \"$text\" on the screen: ${texts()}" }
        idle()
    }
}

internal fun MainActivity.texts() = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** The semantics nodes of the activity's window and of the dialogs shown over it. */
internal fun MainActivity.nodes(): List<SemanticsNode> = composeRoots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }

private fun MainActivity.composeRoots() = (listOf(window) + ShadowDialog.getShownDialogs().mapNotNull { it.window }).flatMap { it.decorView.roots() }

private fun View.roots(): List<ViewRootForTest> =
    if (this is ViewRootForTest) listOf(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).roots() } }.orEmpty()

private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

/** Clicks the node showing [text] (or whose description holds it), or the clickable it stands in (an icon or a label inside a button). */
internal fun MainActivity.click(text: String) {
    var node: SemanticsNode? = nodes().first {
        it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true ||
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    }
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Waits, the screens running as in [waitFor], until [done] holds (what the app or the stand-in server holds after a step). */
internal fun MainActivity.waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what; the screen shows ${texts()}" }
        idle()
    }
}
