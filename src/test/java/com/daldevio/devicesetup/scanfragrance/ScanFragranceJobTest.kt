package com.daldevio.devicesetup.scanfragrance

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import com.daldevio.android.StartRunner
import com.daldevio.devicesetup.openOfficeSettings
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.stopSessionAndKoin
import standin.waitFor
import unnamed.R

/**
 * Scanning a fragrance vial's QR code for an empty bay, from the diffuser's settings (camera allowed): the scanner opens with
 * the camera's preview (Robolectric's camera hands it no frames, so no code is read here).
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScanFragranceJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theScannerOpensWithTheCameraPreview() {
        val (main, mac) = launchSignedInMain("scan")
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.openOfficeSettings()
        main.click(main.getString(R.string.fragment_device_settings_bay2))

        main.click(main.getString(R.string.scan_fragrance_vial))

        main.waitFor(main.getString(R.string.scan_fragrance_qr_code_title))
        // The sheet has slid in.
        repeat(3) { main.idle() }
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } }.orEmpty())
        assertTrue(main.window.decorView.all().any { it is PreviewView })
    }
}
