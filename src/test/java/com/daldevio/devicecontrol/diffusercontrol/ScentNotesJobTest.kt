package com.daldevio.devicecontrol.diffusercontrol

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.android.subtree
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin

/** The control screen's scent notes: a tap on the centred vial opens the sheet with the bay fragrance's name and description. */
@RunWith(StartRunner::class)
// A phone's screen: on Robolectric's default 470 dp height the controls leave the vial pager no room.
@Config(qualifiers = "w411dp-h891dp")
class ScentNotesJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun tappingTheVialShowsItsScentNotes() {
        val mac = signUpAndClaimOfficeDiffuserInNewSession("notes")
        // As FragranceControlNav takes them from the app's Koin.
        val viewModel = KoinPlatform.getKoin().get<FragranceControlViewModel> { parametersOf(mac, DiffuserModel.PURA_4, DiffuserBayType.FIRST_BAY) }
        val experiment = KoinPlatform.getKoin().get<DynamicExperimentViewModel> { parametersOf(mac) }
        // Frames follow the looper's clock, so the screen's endless animations let the looper settle.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    FragranceControlScreen({}, { _, _ -> }, { _, _, _ -> }, {}, {}, {}, { _, _ -> }, null, viewModel, experiment)
                }
            }
        })
        waitFor(activity, "the diffuser") { "Office" in texts(activity) && "Lavender Fields" in texts(activity) }

        // The vial is the screen's largest clickable without text of its own.
        val vial = nodes(activity).filter { it.config.getOrNull(SemanticsActions.OnClick) != null && labels(it).isEmpty() }
            .maxByOrNull { it.boundsInRoot.width * it.boundsInRoot.height } ?: error("no vial; ${texts(activity)}")
        vial.config[SemanticsActions.OnClick].action!!.invoke()

        waitFor(activity, "the scent notes") { "Lavender Fields fragrance" in texts(activity) }
    }

    private fun waitFor(activity: ComponentActivity, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 25_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; the screen shows ${texts(activity)}" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    private fun labels(node: SemanticsNode): List<String> = node.subtree().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun texts(activity: ComponentActivity): List<String> = nodes(activity).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Every node of the activity's Compose views, laid out first (lazy lists compose their items while measured). */
    private fun nodes(activity: ComponentActivity): List<SemanticsNode> = activity.window.decorView.semantics(layOut = true)
}
