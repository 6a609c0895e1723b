package com.daldevio.devicesetup.scanfragrance

import android.Manifest
import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.StartRunner
import com.daldevio.devicesetup.openOfficeSettings
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * Scanning a fragrance vial's QR code for an empty bay, from the diffuser's settings (camera allowed): the scanner opens with
 * the camera's preview, and a code on it (typed: Robolectric's camera hands the analyzer no frames) is saved for the bay at
 * the back end.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScanFragranceJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun aCodeOnTheScannerIsSavedForTheBay() {
        val (main, mac) = launchSignedInMain("scan")
        main.grantBackCamera()
        main.openOfficeSettings()
        main.click(main.getString(R.string.fragment_device_settings_bay2))

        main.click(main.getString(R.string.scan_fragrance_vial))

        main.waitFor(main.getString(R.string.scan_fragrance_qr_code_title))
        // The sheet has slid in.
        repeat(3) { main.idle() }
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } }.orEmpty())
        assertTrue(main.window.decorView.all().any { it is PreviewView })

        // A typed code goes on as a scanned one does: Continue once the code is a known one.
        main.nodes().single { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("CITS"))
        val continueDescription = main.getString(R.string.cd_global_btn_continue)
        main.waitUntil("Continue to be enabled") {
            main.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(continueDescription) == true && SemanticsProperties.Disabled !in it.config }
        }
        main.click(main.getString(R.string.global_btn_continue))
        main.waitUntil("bay 2's code at the stand-in server") { State.owners[mac]?.let { State.userByUid(it)?.devices?.get(mac) }?.getAsJsonObject("bay2")?.get("code")?.asString == "CITS" }
    }
}

/** The camera allowed, and a phone's back camera, which the scanner binds. */
internal fun Activity.grantBackCamera() {
    shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
    shadowOf(getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(it).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(it).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(it).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
            for (size in listOf(Size(1920, 1080), Size(640, 480), Size(320, 240))) addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(ImageFormat.YUV_420_888, size)
        }.build())
    })
}
