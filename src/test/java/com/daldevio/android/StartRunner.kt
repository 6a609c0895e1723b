package com.daldevio.android

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.google.android.gms.common.GoogleApiAvailabilityLight
import java.io.IOException
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as Android starts an app: the content providers of the manifest (FirebaseInitProvider) are created
 * before Application.onCreate. Robolectric leaves them out unless its test environment is told to install them.
 * The stand-in server (stubs/server) is started first, in the sandbox's class loader, so the URLs the Application
 * reads (Secrets stand-in, system properties the server sets) point at it.
 * No request leaves this machine: a URL whose host is not this machine is sent to a local port nothing listens
 * on, so its connection is refused here (SDKs with fixed hosts, e.g. the Crashlytics settings fetch).
 */
class StartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun configureSandbox(sandbox: Sandbox, method: FrameworkMethod) {
        super.configureSandbox(sandbox, method)
        ProxySelector.setDefault(LocalOnly)
        // Robolectric binds a service without the binder its onBind gives, so firebase-sessions' lifecycle client fails on
        // its own thread, and with no default handler Crashlytics' handler then ends the JVM. On a phone the bound service
        // answers; here such a failure is printed.
        Thread.setDefaultUncaughtExceptionHandler { thread, error -> println("StartRunner: uncaught on ${thread.name}: $error") }
        val server = sandbox.robolectricClassLoader.loadClass("standin.server.StandInServer")
        server.getMethod("start").invoke(server.getField("INSTANCE").get(null))
        // A phone has an ANDROID_ID from its first boot (the Application reads it as the app id); Robolectric has none.
        val secure = sandbox.robolectricClassLoader.loadClass("android.provider.Settings\$Secure")
        secure.getMethod("putString", sandbox.robolectricClassLoader.loadClass("android.content.ContentResolver"), String::class.java, String::class.java)
            .invoke(null, null, "android_id", "3f9a6b2c81d4e057")
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The environment is loaded by the sandbox's class loader, so its setter is reached by name.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
    }

    // A phone has Play services: each test starts with them installed (after the Application, which Robolectric creates
    // first); in the sandbox, so reached by name.
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.robolectricClassLoader.loadClass("com.daldevio.android.StartRunnerKt").getMethod("installPlayServices").invoke(null)
    }

    private object LocalOnly : ProxySelector() {
        private val refused = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))

        override fun select(uri: URI): List<Proxy> {
            val host = uri.host.orEmpty().removePrefix("[").removeSuffix("]")
            if (host == "localhost" || host.startsWith("127.") || host == "::1") return listOf(Proxy.NO_PROXY)
            println("StartRunner: refused a request off this machine: $uri")
            return refused
        }

        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    }
}

/**
 * Play services and the Play Store as a phone with Google Play has them: system apps signed with Google's certificate (the
 * first one the library's signature check knows, from its private list, reached by name) at the version the app's Play
 * services library asks for, so GoogleApiAvailability answers SUCCESS (Robolectric's package manager has neither: it answers
 * SERVICE_MISSING). StartRunner calls it as each test starts. Their services are not served here: Robolectric would connect
 * a bind to them with no binder and the call would wait for ever, so the binds of the location service (location, geofencing)
 * and of the Play Store's update service (in-app update) are refused and those calls fail at once.
 */
fun installPlayServices() {
    val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>
    val certificate = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(known[0]) as ByteArray
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    for (name in listOf("com.google.android.gms", "com.android.vending")) {
        packageManager.installPackage(PackageInfo().apply {
            packageName = name
            @Suppress("DEPRECATION")
            versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply { packageName = name; flags = ApplicationInfo.FLAG_SYSTEM; enabled = true }
        })
    }
    shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.location.internal.GoogleLocationManagerService.START")
    shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.play.core.install.BIND_UPDATE_SERVICE")
    // Play services unbinds a refused bind. Robolectric's unbind would then call onServiceDisconnected on the main looper (Android
    // does not); run before Play services' own handler reports the failed bind, it reads as a suspended connection, retried every
    // 5 s, and the call fails only after 120 s of the looper's clock (the away-mode location step stayed on its spinner).
    shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false)
}
