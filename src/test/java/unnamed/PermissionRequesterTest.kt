/*
 * Feeds refused permission results straight into PermissionRequester.handlePermissionResult and
 * records what it reports to a fragment callback. A first refusal yields only the result map; once
 * markPermissionsAsAsked has stored a permission as asked, refusing it again puts it, alone among
 * the refused ones, on the rationale callback. setUp starts Koin with only a Preferences binding,
 * then attaches the callback fragment to a live activity.
 */
package unnamed

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.daldevio.base.utility.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A refused permission counts as permanently denied (settings dialog next time) only once it was asked before and shows no rationale. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionRequesterTest {

    /**
     * Records each callback's arguments in call order, so the tests compare whole lists of calls.
     */
    class CallbackFragment : Fragment(), PermissionRequester.PermissionResultCallback {
        val results = mutableListOf<Map<String, Boolean>>()
        val rationale = mutableListOf<List<String>>()
        override fun onPermissionsResult(requestCode: Int, results: Map<String, Boolean>, allGranted: Boolean) {
            this.results += results
        }
        override fun onRationaleRequired(requestCode: Int, rationalePermissions: List<String>) {
            rationale += rationalePermissions
        }
    }

    private lateinit var fragment: CallbackFragment

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(module { single { Preferences(get()) } })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = CallbackFragment()
        // commitNow attaches the fragment synchronously, so it is added before any result is
        // handled.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Hands the requester a result for request code 7 with every listed permission denied, as
     * after the user refuses them all.
     */
    private fun refuse(vararg permissions: String) = PermissionRequester.handlePermissionResult(
        fragment, 7, arrayOf(*permissions), IntArray(permissions.size) { PackageManager.PERMISSION_DENIED },
    )

    @Test
    fun aFirstRefusalIsNoPermanentDenial() {
        refuse(Manifest.permission.CAMERA)

        assertEquals(listOf(mapOf(Manifest.permission.CAMERA to false)), fragment.results)
        // No rationale call: a permission never asked before is not treated as permanently denied.
        assertEquals(emptyList<List<String>>(), fragment.rationale)
    }

    @Test
    fun aRefusalAfterAskingIsPermanentForThatPermissionOnly() {
        // Only CAMERA is marked as asked, so of the two refused only it should come back.
        PermissionRequester.markPermissionsAsAsked(listOf(Manifest.permission.CAMERA))

        refuse(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)

        // Location, refused but never marked as asked, does not appear in the rationale list.
        assertEquals(listOf(listOf(Manifest.permission.CAMERA)), fragment.rationale)
    }
}
