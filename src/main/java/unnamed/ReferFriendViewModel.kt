/*
 * Backs a refer-a-friend screen through three state flows: loading state, a UI state for dialogs
 * and sending, and a preview of earnings and past referrals. fetchReferralDetails loads the user's
 * referral data, keeps the entity for getReferralCode and publishes a preview with the total
 * formatted as currency. sendReferralEmails checks each address, joins them with commas and hands
 * the string to submitReferralEmails, which refreshes the details after a successful send.
 * Failures from both calls go through handleError, which sets either an ErrorState or IdleState.
 * Each call runs under its own task key, so a call made while one with the same key is running is
 * dropped.
 */
package unnamed

import android.app.Application
import com.daldevio.base.R
import com.daldevio.base.analytics.ReferralSent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.CONFIG_EMAIL_PATTERN
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.UserReferralDataEntity as ReferralDataEntity
import com.daldevio.rest.exception.BaseRetrofitHttpException
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class ReferFriendViewModel(
    application: Application,
    val userEmail: String,
    val firstName: String?,
    val lastName: String?,
) : BaseViewModel(application), KoinComponent {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "ReferFriendComposeViewModel"

    /**
     * Set only by a successful fetch and kept through later failures; null before the first Value
     * arrives.
     */
    private var userReferralDataEntity: ReferralDataEntity? = null

    private val referralDetailsUseCase: GetUserReferralDataUseCase by inject()

    private val sendReferralEmailsUseCase: NotificationUseCase by inject()

    /**
     * Pinned to the US locale regardless of device settings, so for example 12.5 is shown as
     * $12.50.
     */
    private val currencyFormat: NumberFormat by lazy { NumberFormat.getCurrencyInstance(Locale.US) }

    /**
     * Starts as LOADING, so the screen shows loading until the first fetch emits.
     */
    private val _loadingState = MutableStateFlow(LoadingState.LOADING)
    val loadingStateFlow = _loadingState.asStateFlow()

    private val _uiState = MutableStateFlow<ReferralUiState>(ReferralUiState.IdleState)
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * Null while loading or after a failed fetch; validateEmail reads the past referrals from
     * here.
     */
    private val _referralPreview = MutableStateFlow<PastReferralsData?>(null)
    val previewStateFlow = _referralPreview.asStateFlow()

    /**
     * Only when isConnectionError is true are HTTP codes inspected: 400, 401 and 422 map to an
     * invalid-request dialog, 429 to a too-many-requests dialog, and anything else resets to idle
     * and passes the message from getErrorMessage to the String-taking handleError.
     */
    private fun handleError(error: Throwable) {
        when {
            isConnectionError(error) -> {
                when {
                    // 1. Check for Structural/Client Errors (400, 401, 422) -> Map to an ErrorState
                    error is BaseRetrofitHttpException && (error.code == 400 || error.code == 401 || error.code == 422) -> {
                        _uiState.update {
                            ReferralUiState.ErrorState(
                                titleResId = R.string.error_something_went_wrong,
                                messageResId = R.string.rest_error_invalid_request_message
                            )
                        }
                    }

                    // 2. Check for Rate Limiting (429) -> Map to an ErrorState
                    error is BaseRetrofitHttpException && error.code == 429 -> {
                        _uiState.update {
                            ReferralUiState.ErrorState(
                                titleResId = R.string.rest_error_too_many_requests_title,
                                messageResId = R.string.rest_error_too_many_requests_message
                            )
                        }
                    }

                    // 3. Any other error -> reset the UI state and post the mapped message
                    else -> {
                        _uiState.update { ReferralUiState.IdleState }
                        handleError(getErrorMessage(error, resourceProvider))
                    }
                }
            }

            else -> {
                // Other errors -> post the raw message and reset the UI state
                handleError(error.message)
                _uiState.update { ReferralUiState.IdleState }
            }
        }
    }

    fun fetchReferralDetails() {
        // Dropped while a fetch under this key is still running, which also covers the refresh
        // started after a successful send.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_referral_details")) return

        taskManager.launch("com.daldevio.android.call_type.get_referral_details") {
            referralDetailsUseCase.run(
                GetUserReferralDataUseCase.ReferralRequestValues(
                    email = userEmail,
                    firstName = firstName,
                    lastName = lastName
                )
            ).collectLatest { resultEvent ->
                when (resultEvent) {
                    is Value -> {
                        // Casts the payload to ReferralResponseValues; a Value carrying any other
                        // type would throw here.
                        userReferralDataEntity =
                            (resultEvent.responseValues as GetUserReferralDataUseCase.ReferralResponseValues).userReferralDataEntity

                        _loadingState.update { LoadingState.CONTENT }
                        // tryEmit on a MutableStateFlow always succeeds, so the preview is
                        // replaced at once.
                        _referralPreview.tryEmit(
                            PastReferralsData(
                                currencyFormat.format(userReferralDataEntity!!.totalEarned),
                                userReferralDataEntity!!.pastReferrals
                            )
                        )
                    }

                    is InProgress -> {
                        _loadingState.update { LoadingState.LOADING }
                        // Clearing the preview while reloading means validateEmail cannot detect
                        // already-invited addresses until content arrives.
                        _referralPreview.tryEmit(null)
                    }

                    is Fail -> {
                        Timber.w(this@ReferFriendViewModel, "Identify referrer error", resultEvent.throwable)
                        handleError(resultEvent.throwable)
                        // The error dialog or message is set before the loading state switches to
                        // ERROR.
                        _loadingState.update { LoadingState.ERROR }
                        _referralPreview.tryEmit(null)
                    }
                }
            }
        }
    }

    fun getReferralCode(): String? {
        return userReferralDataEntity?.referralLink
    }

    fun validateEmail(emailAddr: String): Boolean {
        val emailPattern = CONFIG_EMAIL_PATTERN

        return when {
            !emailPattern.matcher(emailAddr).matches() -> {
                _uiState.update {
                    ReferralUiState.ErrorState(
                        R.string.fragment_refer_friend_referrals_error_invalid_email_title,
                        R.string.fragment_refer_friend_referrals_error_invalid_email_message
                    )
                }
                false
            }

            userEmail.equals(
                emailAddr, ignoreCase = true
            ) -> {
                _uiState.update {
                    ReferralUiState.ErrorState(
                        R.string.fragment_refer_friend_referrals_error_user_email_title,
                        R.string.fragment_refer_friend_referrals_error_user_email_message
                    )
                }

                false
            }

            // Both sides are lowercased before comparing; with no preview loaded this check
            // passes.
            _referralPreview.value?.referrals?.any { it.email.lowercase() == emailAddr.lowercase() } == true -> {
                _uiState.update {
                    ReferralUiState.ErrorState(
                        R.string.fragment_refer_friend_referrals_error_already_invited_title,
                        R.string.fragment_refer_friend_referrals_error_already_invited_message
                    )
                }
                false
            }

            else -> {
                true
            }
        }
    }

    fun resetUiState() {
        _uiState.update { ReferralUiState.IdleState }
    }

    fun sendReferralEmails(emails: List<String>) {

        val builder = StringBuilder()
        for (i in emails.indices) {
            val emailItem = emails[i]

            if(!validateEmail(emailItem)) {
                return
            }
            builder.append(emailItem)
            // The comma goes between entries only, never after the last one.
            if (i < emails.size - 1) {
                builder.append(",")
            }
        }

         submitReferralEmails(builder.toString())
    }

    /**
     * Does no validation of its own; it expects the comma-joined string that sendReferralEmails
     * builds.
     */
    fun submitReferralEmails(emails: String) {
        if (taskManager.isRunning("com.daldevio.android.call_type.send_referral_emails")) return

        taskManager.launch("com.daldevio.android.call_type.send_referral_emails") {
            sendReferralEmailsUseCase.run(
                NotificationUseCase.SendReferralEmailsParams(
                    userEmail = userEmail,
                    recipientEmails = emails,
                )
            ).collectLatest { resultEvent ->
                when (resultEvent) {
                    is Value -> {
                        // The refresh runs under the details task key, separate from this send
                        // task, so it shows the new referral in the preview.
                        fetchReferralDetails() // Refresh the referral details after sending
                        analyticsRepository.logEvent(ReferralSent())
                        _uiState.update { ReferralUiState.SentState }
                    }

                    is InProgress -> {
                        _uiState.update { ReferralUiState.SendingState }
                    }

                    is Fail -> {
                        Timber.w(this@ReferFriendViewModel, "Send referral emails error", resultEvent.throwable)
                        // Failure changes only the UI state through handleError; the loading state
                        // and preview keep their values.
                        handleError(resultEvent.throwable)
                    }
                }
            }
        }
    }
}
