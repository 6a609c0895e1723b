/*
 * Renders NewSmartVialHandler alone in a ComposeView on a plain ComponentActivity, with Koin
 * holding reflection proxies for the analytics repository and the LaunchDarkly flags. The
 * handler's callbacks record into local lists. Once the main looper is idled, the latest dialog's
 * semantics tree is searched for the clickable node described as the scan button. Its click action
 * is invoked, and the recorded diffuser, bay and analytics events are compared.
 */
package com.daldevio.android.main

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.theme.PuraTheme
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.daldevio.android.find
import com.daldevio.android.findRoot

/** A smart vial whose fragrance is unknown ("UKN") opens the scan prompt; scanning hands the diffuser and bay on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewSmartVialHandlerTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun unknownVialPromptsToScanTheFragranceCode() {
        startKoin {
            modules(module {
                // A dynamic proxy answers every AnalyticsRepository call with null, so nothing is
                // sent or stored.
                single<AnalyticsRepository> { Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository }
                single<LaunchDarkly> {
                    // Methods whose names end in Variation return their second argument, so each
                    // flag lookup yields whatever the caller passed second. observeFeatureFlag
                    // gets an empty flow, and every other method returns null.
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                        if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                    } as LaunchDarkly
                }
            })
        }
        val events = mutableListOf<AnalyticsEvent>()
        val scans = mutableListOf<Pair<String, DiffuserBayType>>()
        // The fragrance code UKN is the case under test. The id "dev-1" and SECOND_BAY are the
        // values expected later in the scan callback.
        val vial = DetectedSmartVialData("dev-1", EmojiString("Living Room"), DiffuserBayType.SECOND_BAY, "UKN", null, "vial-1", null, null, null, DiffuserModel.PURA_4)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    // Arguments in order: the vial, a scan callback that records diffuser id and
                    // bay, a no-op callback, and an analytics callback that records each event.
                    NewSmartVialHandler(vial, { id, bay -> scans += id to bay }, {}, { events += it })
                }
            }
        })
        // Runs pending main-looper work so the composition and the dialog it shows are in place
        // before they are queried.
        ShadowLooper.idleMainLooper()

        // The prompt lives in its own dialog window, so its semantics come from that window's root
        // view rather than from the activity's ComposeView.
        val root = (ShadowDialog.getLatestDialog().window!!.decorView.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        val scanDescription = activity.getString(R.string.cd_scan_fragrance_code_btn)
        // Matches a node that has a click action and whose content description contains the scan
        // text; the !! fails the test if no such node exists.
        val scan = root.find {
            it.config.getOrNull(SemanticsActions.OnClick) != null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(scanDescription) == true
        }!!
        scan.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("dev-1" to DiffuserBayType.SECOND_BAY), scans)
        // Two events are expected in this order: FragranceAdded, then
        // UnknownFragrance.ScanFragranceCodeTapped. Only their classes are compared, not their
        // fields.
        assertEquals(listOf(FragranceAdded::class, UnknownFragrance.ScanFragranceCodeTapped::class), events.map { it::class })
    }
}
