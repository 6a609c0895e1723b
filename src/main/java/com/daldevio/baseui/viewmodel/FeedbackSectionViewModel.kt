/*
 * Tracks whether feedback was already given for one information id and exposes it as a state flow.
 * loadIsFeedbackProvided reads the answer from a map kept in preferences, and
 * setFeedbackAsProvided writes true into that map. Both run as tasks launched on taskManager and
 * do nothing unless a current user with an id exists.
 */
package com.daldevio.baseui.viewmodel

import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.TaskManager
import com.daldevio.designsystem.components.faqfeedback.FeedbackSectionStateProvider
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.KoinComponent
import androidx.lifecycle.ViewModel as ResolvedViewModel

@KoinViewModel
class FeedbackSectionViewModel(
    private val preferences: Preferences,
    private val userSessionManager: UserSessionManager
) : ResolvedViewModel(), FeedbackSectionStateProvider, KoinComponent {
    private val taskManager = TaskManager()

    /**
     * Starts false. Only the two methods below change it, so it reflects whichever id was loaded
     * or set last.
     */
    private val _isFeedbackProvided = MutableStateFlow(false)
    override val isFeedbackProvided: StateFlow<Boolean> = _isFeedbackProvided.asStateFlow()

    override fun loadIsFeedbackProvided(informationId: String) {
        taskManager.launch {
            userSessionManager.getCurrentUser()?.getUserId()?.let {
                val hashMap: Map<String, Boolean>? =
                    preferences.fragranceFAQIsFeedbackProvidedHashMap
                // With no stored map, the flow keeps its previous value rather than resetting. An
                // id absent from a stored map yields false.
                if (null != hashMap) {
                    _isFeedbackProvided.value = (hashMap[informationId] ?: false)
                }
            }
        }
    }

    override fun onCleared() {
        // Disposes the tasks launched by both methods before the base cleanup runs.
        taskManager.disposeAll()
        super.onCleared()
    }

    override fun setFeedbackAsProvided(informationId: String) {
        taskManager.launch {
            userSessionManager.getCurrentUser()?.getUserId()?.let {
                preferences.updateFragranceFAQIsFeedbackProvidedHashMapValue(
                    informationId,
                    true
                )
                // Set directly so collectors see true without waiting for a reload from
                // preferences.
                _isFeedbackProvided.value = true
            }
        }
    }
}
