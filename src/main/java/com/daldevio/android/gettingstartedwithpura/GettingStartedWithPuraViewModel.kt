/*
 * Loads the getting-started content through a use case and turns each event it emits into a screen
 * state that the UI reads from a StateFlow: loading, loaded with content, or error. The state
 * starts as Loading and changes only after getGettingStartedWithPuraContents is called, which
 * collects the use case's flow on the IO dispatcher. A null content value and a failed event both
 * lead to the same Error state. The three log methods only wrap their arguments in analytics
 * events and pass them to logEvent.
 */
package com.daldevio.android.gettingstartedwithpura

import android.app.Application

import com.daldevio.base.analytics.GettingStartedWithPuraEducationalItemFeedbackProvided
import com.daldevio.base.analytics.GettingStartedWithPuraEducationalItemNavigationLinkUsed
import com.daldevio.base.analytics.GettingStartedWithPuraEducationalItemViewed
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.usecase.GetGettingStartedWithPuraUseCase
import com.daldevio.usersession.UserSessionScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class GettingStartedWithPuraViewModel(
    application: Application
) : BaseViewModel(application), Loggable {
    override val domain = Domain.DEVICECONTROL
    override val fileName = "GettingStartedWithPuraViewModel"

    /**
     * Koin's inject delegate is lazy, so the use case is resolved from the user-session scope on
     * first use, not when the view model is built.
     */
    private val getGettingStartedWithPuraUseCase: GetGettingStartedWithPuraUseCase by
        UserSessionScope.getOrCreateScope().inject()

    /**
     * Starting at Loading lets the screen show a loading state before any fetch has run.
     */
    private val _gettingStartedWithPuraScreenState =
        MutableStateFlow<GettingStartedWithPuraScreenState>(
            GettingStartedWithPuraScreenState.Loading
        )
    /**
     * Exposes the mutable flow as a read-only StateFlow, so only this class can change the state.
     */
    val gettingStartedWithPuraScreenState: StateFlow<GettingStartedWithPuraScreenState>
        get() = _gettingStartedWithPuraScreenState

    private fun onGetGettingStartedWithPuraContentsSuccess(data: GettingStartedWithPuraContent) {
        _gettingStartedWithPuraScreenState.value = GettingStartedWithPuraScreenState.Loaded(data)
    }

    /**
     * The throwable is not kept; every failure collapses into the single Error state, which
     * carries no details.
     */
    private fun onGetGettingStartedWithPuraContentsFailure(error: Throwable) {
        _gettingStartedWithPuraScreenState.value = GettingStartedWithPuraScreenState.Error
    }

    fun logGettingStartedWithPuraEducationalItemFeedbackProvided(
        educationalItemId: String,
        isFeedbackPositive: Boolean
    ) {
        logEvent(
            GettingStartedWithPuraEducationalItemFeedbackProvided(
                educationalItemId,
                isFeedbackPositive
            )
        )
    }

    fun logGettingStartedWithPuraEducationalItemNavigationLinkUsed(
        educationalItemId: String,
        navigationLinkType: String,
        navigationLinkUsed: String
    ) {
        logEvent(
            GettingStartedWithPuraEducationalItemNavigationLinkUsed(
                educationalItemId,
                navigationLinkType,
                navigationLinkUsed
            )
        )
    }

    fun logGettingStartedWithPuraEducationalItemViewed(
        educationalItemId: String
    ) {
        logEvent(GettingStartedWithPuraEducationalItemViewed(educationalItemId))
    }

    /**
     * Each call launches a new collection of the use case's flow through taskManager on the IO
     * dispatcher, and every event it emits rewrites the shared state.
     */
    fun getGettingStartedWithPuraContents() {
        taskManager.launch(
            coroutineDispatcher = LocalDispatchers.IO
        ) {
            getGettingStartedWithPuraUseCase.run().collectLatest { event ->
                when (event) {
                    is com.daldevio.base.utility.InProgress -> {
                        // An InProgress event puts the state back to Loading, so a repeated fetch
                        // shows loading again even after content was shown.
                        _gettingStartedWithPuraScreenState.value =
                            GettingStartedWithPuraScreenState.Loading
                    }

                    is com.daldevio.base.utility.Value -> {
                        val content = event.responseValues.content
                        // A value event with null content is treated as a failure and ends in
                        // Error rather than in Loaded.
                        if (content != null) {
                            onGetGettingStartedWithPuraContentsSuccess(content)
                        } else {
                            onGetGettingStartedWithPuraContentsFailure(
                                NullPointerException("GettingStartedWithPuraContent is null")
                            )
                        }
                    }

                    is com.daldevio.base.utility.Fail -> {
                        // The Fail event's throwable is passed on, but it too ends in the same
                        // Error state.
                        onGetGettingStartedWithPuraContentsFailure(event.throwable)
                    }
                }
            }
        }
    }
}
