/*
 * Checks GettingStartedWithPuraViewModel's screen state against a repository whose answer the test
 * controls. Before each test Koin starts with a dispatcher provider and a user-session scope that
 * supplies the fake repository and the use case built on it. After each test the scope is closed
 * before Koin stops. Each test asks for the contents, then polls the state flow, draining the main
 * looper between checks, until it reaches the expected state or ten seconds pass.
 */
package com.daldevio.android.gettingstartedwithpura

import android.app.Application
import androidx.compose.ui.graphics.Color
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.datasources.entity.gettingstartedwithpura.Action
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionDetails
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.Footer
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.repositories.GettingStartedWithPuraRepository
import com.daldevio.datasources.usecase.GetGettingStartedWithPuraUseCase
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

/** The getting-started checklist shows Loading until the session's contents arrive, then the loaded contents. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GettingStartedJobTest {

    private val content = GettingStartedWithPuraContent(
        title = "Getting started", titleColor = Color.Black, cardBackgroundColor = Color.White,
        cardCategoryTextColor = Color.Gray, cardTitleTextColor = Color.Black, cardItems = emptyList(),
        footer = Footer("Need help?", Color.Black, "Contact us", Color.Blue,
            Action(ActionTypeEnum.DEEP_LINK, ActionDetails(androidUrl = "https://app.example/settings"))),
    )

    /**
     * The repository reads this on every call rather than capturing it once, so a test can set it
     * to null before asking for contents.
     */
    private var served: GettingStartedWithPuraContent? = content

    @Before
    fun startKoinWithUserSession() {
        val repository = object : GettingStartedWithPuraRepository {
            // Returns whatever served holds at call time, so a null there drives the error path.
            override suspend fun getGettingStartedWithPuraContents() = served
        }
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                // The repository and use case are registered only inside the scope named by
                // UserSessionScope.SCOPE_NAME, not at the root level.
                scope(named(UserSessionScope.SCOPE_NAME)) {
                    scoped<GettingStartedWithPuraRepository> { repository }
                    scoped { GetGettingStartedWithPuraUseCase(get()) }
                }
            })
        }
    }

    @After
    fun stop() {
        // The scope is closed first, while the Koin instance that holds it is still running.
        UserSessionScope.closeScope()
        stopKoin()
    }

    @Test
    fun checklistContentsAreLoaded() {
        val viewModel = GettingStartedWithPuraViewModel(RuntimeEnvironment.getApplication())
        assertEquals(GettingStartedWithPuraScreenState.Loading, viewModel.gettingStartedWithPuraScreenState.value)

        viewModel.getGettingStartedWithPuraContents()
        // The load may finish on another dispatcher, so the loop polls. Each pass idles the main
        // looper for posted work and sleeps 20 ms, and it gives up after 10,000 ms with the last
        // state in the message.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.gettingStartedWithPuraScreenState.value !is GettingStartedWithPuraScreenState.Loaded) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.gettingStartedWithPuraScreenState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // This assertEquals relies on Loaded's equals, so the loaded contents must equal the
        // content that was served.
        assertEquals(GettingStartedWithPuraScreenState.Loaded(content), viewModel.gettingStartedWithPuraScreenState.value)
    }

    @Test
    fun missingContentsShowTheErrorState() {
        // Set before the view model is built and the load is asked for, so the repository answers
        // null.
        served = null
        val viewModel = GettingStartedWithPuraViewModel(RuntimeEnvironment.getApplication())
        viewModel.getGettingStartedWithPuraContents()
        val end = System.currentTimeMillis() + 10_000
        // The loop itself is the assertion: it ends only on Error, and the check fails the test
        // after ten seconds otherwise.
        while (viewModel.gettingStartedWithPuraScreenState.value != GettingStartedWithPuraScreenState.Error) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.gettingStartedWithPuraScreenState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
