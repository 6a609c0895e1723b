package com.daldevio.android.settings.permissions

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Settings -> permissions, as the signed-in MainActivity opens it: the camera row's button asks Android for the camera. */
@RunWith(StartRunner::class)
class PermissionsJobTest {

    @After
    fun stop() = stopKoin()

    private fun texts(view: View): List<TextView> =
        listOfNotNull(view as? TextView) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty())

    @Test
    fun cameraButtonAsksForTheCamera() {
        val main = ComposeScreen.signedInMain("permissions")
        main.openPermissions()
        ComposeScreen.settle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<PermissionsFragment>().single()

        // The first row is the camera's; not asked yet, its button reads "request".
        val button = texts(fragment.requireView()).first { it.text == main.getString(R.string.fragment_permissions_request) }
        button.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }
}
