/*
 * Runs NotificationsViewModel under Robolectric with a small Koin graph: a dispatcher provider at
 * the root, and the notifications repository plus the use case built on it inside the user-session
 * scope. The view model is created only after Koin starts, so its lookups find these definitions.
 * The test then pumps the main looper until the list state settles. Teardown closes the session
 * scope and then stops Koin, so each test's startKoin begins with neither.
 */
package com.daldevio.android.notifications

import android.app.Application
import com.daldevio.android.notifications.states.EmptyState
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.datasources.repositories.NotificationsRepository
import com.daldevio.datasources.repositories.impl.NotificationsRepositoryImpl
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The notification centre loads the signed-in user's notifications; the project's repository holds none, so the list ends empty. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsJobTest {

    @Before
    fun startKoinWithUserSession() {
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                // Definitions in this block resolve only through a scope named
                // UserSessionScope.SCOPE_NAME. The get() inside the use case's definition takes
                // the repository scoped next to it.
                scope(named(UserSessionScope.SCOPE_NAME)) {
                    scoped<NotificationsRepository> { NotificationsRepositoryImpl() }
                    scoped { GetNotificationsUseCase(get()) }
                }
            })
        }
    }

    @After
    fun stop() {
        // The scope is closed while Koin is still running. stopKoin then clears the global context
        // for the next test.
        UserSessionScope.closeScope()
        stopKoin()
    }

    @Test
    fun notificationListIsLoadedAndShownEmpty() {
        val viewModel = NotificationsViewModel(RuntimeEnvironment.getApplication())

        val end = System.currentTimeMillis() + 10_000
        // The loop exits only when both hold: the state is EmptyState and no refresh is running.
        // Idling the main looper runs posted work, and the 20 ms sleep gives the default
        // dispatcher's threads time to progress. After 10 s the check fails and names the last
        // state seen.
        while (viewModel.notificationsListState.value != EmptyState || viewModel.isRefreshing.value) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.notificationsListState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(EmptyState, viewModel.notificationsListState.value)
    }
}
