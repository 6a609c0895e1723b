package com.daldevio.android

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as Android starts an app: the content providers of the manifest (FirebaseInitProvider) are created
 * before Application.onCreate. Robolectric leaves them out unless its test environment is told to install them.
 * The stand-in server (stubs/server) is started first, in the sandbox's class loader, so the URLs the Application
 * reads (Secrets stand-in, system properties the server sets) point at it.
 */
class StartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun configureSandbox(sandbox: Sandbox, method: FrameworkMethod) {
        super.configureSandbox(sandbox, method)
        val server = sandbox.robolectricClassLoader.loadClass("standin.server.StandInServer")
        server.getMethod("start").invoke(server.getField("INSTANCE").get(null))
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The environment is loaded by the sandbox's class loader, so its setter is reached by name.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
    }
}
