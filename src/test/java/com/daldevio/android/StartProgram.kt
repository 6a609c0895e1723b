package com.daldevio.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.bledevice.HomeDiffuser

/**
 * The program's start under Robolectric, as Android does it: the Application named in the manifest is created,
 * the launcher activity is launched, the activity it starts follows, and what shows is saved to
 * target/screens/start.png. Not a test of its own: the README's start command runs it by name.
 */
@RunWith(StartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    // The Application starts Koin; a later test in the same JVM starts it again.
    @After
    fun stopDependencies() = stopKoin()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The stand-in diffusers are in Bluetooth reach, and the app may use Bluetooth, as on a phone near them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, HomeDiffuser(), CarDiffuser())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        var activity: Activity = launch(launch)
        println("started ${activity.javaClass.name}")
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            activity = launch(next)
            println("then ${activity.javaClass.name}")
        }
        // Let the screen's first frames and entry animations run (five seconds of the main looper's clock, while background work posts its results).
        repeat(10) { Thread.sleep(200); ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${file.absolutePath}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
