package com.daldevio.devicecontrol

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.base.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicecontrol.navigation.FragranceControlDestination
import com.daldevio.devicecontrol.navigation.fragranceControl
import com.daldevio.subscriptions.subscribeToLavender
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.server.Feed
import standin.server.StandInServer
import standin.server.State
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.aws.user.AwsUserSession
import com.daldevio.aws.utility.AwsUserIdToken
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

// The set-up the control screen's shop sheets' job tests (cart, fragrance runtime, order history) share.

/** An interface answering only the named members (suspend ones too: their value is returned at once). */
internal inline fun <reified T : Any> answering(vararg answers: Pair<String, (Array<Any?>) -> Any?>): T {
    val byName = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        (byName[method.name] ?: { _ -> if (method.returnType == Void.TYPE) null else error("not used: ${method.name}") })(args ?: emptyArray())
    } as T
}

/** The user as the shop's use cases see them: signed in, with the id token "id-token". */
internal fun signedInUser(): AwsUserManager = answering(
    "getUserSessionState" to { _ -> flowOf(AwsUserSession(isSignedIn = true, isAccountSetupIncomplete = false, user = null)) },
    "userIdToken" to { _ -> AwsUserIdToken("id-token", null) },
)

/** Starts Koin with [bindings] and what the sheets' view models read besides: the dispatchers, the app's resources, analytics going nowhere. */
internal fun startKoinForShopSheets(bindings: Module.() -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    startKoin {
        modules(module {
            single<DispatcherProvider> { DefaultDispatcherProvider() }
            single<ResourceProvider> { ResourceProviderImpl(app) }
            single<AnalyticsRepository> { answering() }
            bindings()
        })
    }
}

/**
 * A signed-in user's home diffuser whose lavender (bay 1) has diffused its 350 expected hours, as the diffuser reports it on the
 * feed, with their lavender subscription order coming ([order], queued on the stand-in server for [uid]); [screen] shows the
 * control screen of that bay with its fragrance runtime sheet open and loaded, offering to add the lavender to that order.
 * The job tests of the runtime sheet's order taps start here (the "easy-replenish" flag on).
 */
internal class RuntimeSheetWithUpcomingOrder(emailPrefix: String) {
    val mac = signUpAndClaimOfficeDiffuserInNewSession(emailPrefix)
    val order: Order = subscribeToLavender()
    val uid: String = State.owners.getValue(mac)
    val screen: ControlScreen

    init {
        val device = State.userByUid(uid)!!.devices.getValue(mac)
        device.getAsJsonObject("bay1").addProperty("wearingTime", 350 * 3600L)
        Feed.push(uid, mac, "MODIFY", "DEVICE", device)
        screen = ControlScreen(mac)
        val activity = screen.activity
        // The screen shows the bay's low vial once the feed's report is in.
        screen.waitFor(activity.getString(R.string.fragrance_low_info_bar_description))
        screen.tap(activity.getString(R.string.cd_diffuser_control_button_fragrance_runtime))
        screen.waitFor(activity.getString(R.string.add_fragrance_to_upcoming_order, "Lavender Fields"))
    }
}

/**
 * What the job tests of the runtime sheet's order taps share: run as the app starts, on a phone's screen, the "easy-replenish"
 * flag on; each ends its session and Koin.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class RuntimeSheetOrderJobs {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            StandInServer.flags["easy-replenish"] = true
        }
    }

    @After
    fun stop() = stopSessionAndKoin()
}

/** The control screen of [mac]'s first bay (a Pura 4), reached by navigation in a graph as the app's, the choreographer paused. */
internal class ControlScreen(mac: String) {
    val activity: ComponentActivity = ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    init {
        show(FragranceControlDestination.getDestination(
            FragranceControlDestination.FragranceControlDestinationArgs(mac, DiffuserBayType.FIRST_BAY, DiffuserModel.PURA_4)
        ))
    }

    private fun show(route: String) = activity.setContentView(ComposeView(activity).apply {
        setContent {
            PuraTheme {
                val navController = rememberNavController()
                NavHost(navController, startDestination = "list") {
                    composable("list") {}
                    fragranceControl {}
                }
                LaunchedEffect(Unit) { navController.navigate(route) }
            }
        }
    })

    /** The screen's texts and content descriptions, laid out first. */
    fun texts(): List<String> {
        activity.window.decorView.semantics(layOut = true)
        return ComposeScreen.texts(activity)
    }

    /** Taps [text] (the last node showing it) once shown (a sheet the tap replaces slides in after the last one has gone), then lets the screen settle. */
    fun tap(text: String) {
        waitFor(text)
        var node: SemanticsNode? = activity.window.decorView.semantics(layOut = true).last { text in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Frame by frame, laid out as a phone lays out each frame: the sheet's hide animation reaches its end before the replacing sheet shows.
        frames(150)
    }

    private var lastFrame = System.nanoTime()

    /**
     * [count] frames as a phone has them: laid out each frame, at least 16 ms apart, the main looper's clock kept in step with
     * the wall clock. The main looper's clock drives the sheet's animations, but a delay in the screen's coroutines (the 550 ms
     * between a sheet's hide and the replacing one's show) waits on the wall clock (kotlinx's default executor: the UI
     * dispatcher has no delay of its own); on a loaded machine a frame takes longer than 16 ms.
     */
    private fun frames(count: Int) = repeat(count) {
        activity.window.decorView.semantics(layOut = true)
        Thread.sleep(16)
        val now = System.nanoTime()
        ShadowLooper.idleMainLooper((now - lastFrame) / 1_000_000, TimeUnit.MILLISECONDS)
        lastFrame = now
    }

    fun waitFor(text: String) {
        val end = System.currentTimeMillis() + 25_000
        while (text !in texts()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for '$text'; the screen shows ${texts()}" }
            // Frame by frame as in tap: a sheet an answer replaces meanwhile (its hide, then the next one's show) runs whole.
            frames(6)
        }
    }
}
