/*
 * Decides when to prompt the user for an app rating and sends the rating it gets to one of two
 * follow-ups. incrementEvent counts events and stamps the first one's time in Preferences.
 * checkAppRatingConditions compares the days since then and the count against CONFIG_APP_RATING,
 * and sends showAppRating unless appRatingDialogShown is true. onRatingReceived turns prompting
 * off for good and sends either the store event or the feedback event.
 */
package com.daldevio.android.apprating

import android.app.Application
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import com.daldevio.base.entities.AppRatingConfig
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.CONFIG_APP_RATING
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.viewmodel.BaseViewModel
import java.util.concurrent.TimeUnit
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import unnamed.LiveEvent
import unnamed.R

@KoinViewModel
class AppRatingViewModel(application: Application) : BaseViewModel(application) {

    private val preferences: Preferences by inject()
    /**
     * Nothing here sets this flag, so the caller must set it; otherwise every call to
     * checkAppRatingConditions can send the prompt again.
     */
    var appRatingDialogShown: Boolean = false

    private fun areConditionsMet(): Boolean {
        val ratingTime = System.currentTimeMillis() - preferences.appRatingTime
        // convert truncates, so 47 hours counts as 1 day; while appRatingTime is still 0, elapsed
        // time is measured from the epoch.
        val days = TimeUnit.DAYS.convert(ratingTime, TimeUnit.MILLISECONDS)
        val config: AppRatingConfig = CONFIG_APP_RATING
        return !preferences.isAppRatingDisabled &&
            days >= config.days && preferences.appRatingCount >= config.appOpenings
    }

    fun checkAppRatingConditions() {
        if (areConditionsMet() && !appRatingDialogShown) {
            _showAppRating.send(Unit)
        }
    }

    fun disableAppRating() {
        preferences.isAppRatingDisabled = true
    }

    fun incrementEvent() {
        if (!preferences.isAppRatingDisabled) {
            preferences.appRatingCount += 1
            // Stamps only the first counted event, so later increments don't push the day
            // threshold back.
            if (preferences.appRatingTime == 0L) {
                preferences.appRatingTime = System.currentTimeMillis()
            }
        }
    }

    var ratingText = ObservableInt(R.string.dialog_app_rating_excellent)
    fun onRatingChanged(rating: Float) {
        when {
            // Each range includes its upper bound: 2.5 gives good, 4.0 gives very good, and
            // anything above 4 gives excellent.
            rating <= 1.0f -> ratingText.set(R.string.dialog_app_rating_very_bad)
            rating <= 2.0f -> ratingText.set(R.string.dialog_app_rating_not_good)
            rating <= 3.0f -> ratingText.set(R.string.dialog_app_rating_good)
            rating <= 4.0f -> ratingText.set(R.string.dialog_app_rating_very_good)
            else -> ratingText.set(R.string.dialog_app_rating_excellent)
        }
    }

    fun onRatingReceived(rating: Float) {
        // Runs before routing, so any rating, low or high, stops further prompts and stops
        // incrementEvent from counting.
        disableAppRating()

        // Exactly 3 goes to feedback; only ratings above 3 go to the store.
        if (rating > 3f) {
            _showRateOnPlayStore.send(Unit)
        } else {
            _showGiveFeedback.send(Unit)
        }
    }

    fun resetConditions() {
        // Restarts both the day window and the count, so the prompt can return once both
        // thresholds are met again, unless rating is disabled.
        preferences.appRatingTime = System.currentTimeMillis()
        preferences.appRatingCount = 0
    }

    private val _showAppRating = LiveEvent<Unit>()
    val showAppRating: LiveData<Event<Unit>> = _showAppRating

    private val _showRateOnPlayStore = LiveEvent<Unit>()
    val showRateOnPlayStore: LiveData<Event<Unit>> = _showRateOnPlayStore

    private val _showGiveFeedback = LiveEvent<Unit>()
    val showGiveFeedback: LiveData<Event<Unit>> = _showGiveFeedback
}
