package com.daldevio.auth.common

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.fragment.app.FragmentActivity
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.viewmodel.DefaultEmptyViewModel
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.usecase.SignOutUseCase
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.Com_daldevio_base_di_BaseKoinModule
import org.koin.ksp.generated.com_daldevio_auth_di_AuthKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServer
import unnamed.AppViewModel
import unnamed.AuthCallbacks
import unnamed.networkModule
import com.daldevio.android.composeRoots


/** The auth container's host activity (its callbacks do nothing here). */
class SignedOutAuthHost : FragmentActivity(), AuthCallbacks {
    override fun onLoginSuccessful() {}
    override fun openPrivacyPolicy() {}
    override fun openTermsOfService() {}
}

/** The modules the signed-out auth screens use, against the stand-in server; stop it with [stopSignedOutAuth]. */
internal fun startSignedOutAuth() {
    val app = RuntimeEnvironment.getApplication()
    val baseUrl = StandInServer.start()
    if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    startKoin {
        androidContext(app)
        modules(
            module { single(named("appId")) { "test-app" } },
            Com_daldevio_base_di_BaseKoinModule,
            Com_daldevio_aws_di_AwsKoinModule,
            getCom_daldevio_usersession_di_UserSessionKoinModule(),
            networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            com_daldevio_auth_di_AuthKoinModule,
            module {
                single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                // The base module's analytics gateway needs Segment; events go nowhere here.
                single<AnalyticsRepository> {
                    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null }
                        as AnalyticsRepository
                }
                factory { SignOutUseCase(get()) }
                viewModel { AppViewModel(get()) }
                viewModel { DefaultEmptyViewModel(get()) }
            },
        )
    }
    // Crashlytics (started by the base module) would end the JVM on an uncaught error (Firebase's session service
    // cannot bind under Robolectric); the tests check the screens instead.
    Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
}

internal fun stopSignedOutAuth() {
    stopKoin()
    StandInServer.stop()
}

/** The auth container shown in a new host activity, as MainActivity shows it when signed out. */
internal fun showAuthContainer(): FragmentActivity = Robolectric.buildActivity(SignedOutAuthHost::class.java).setup().get().also {
    it.supportFragmentManager.beginTransaction().add(android.R.id.content, AuthMainFragment.create()).commitNow()
}

/** The first node of [activity]'s Compose content that [match]es, waiting up to 15 s; null if none shows. */
internal fun waitFor(activity: FragmentActivity, match: (SemanticsNode) -> Boolean): SemanticsNode? {
    val deadline = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < deadline) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        activity.window.decorView.composeRoots().forEach { root ->
            root.measureAndLayoutForTest()
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).firstOrNull(match)?.let { return it }
        }
        Thread.sleep(10)
    }
    return null
}
