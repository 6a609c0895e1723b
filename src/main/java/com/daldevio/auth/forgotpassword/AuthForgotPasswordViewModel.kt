/*
 * Runs the forgot-password request and reports its outcome to the screen. sendForgotPasswordCode
 * runs the use case inside taskManager and collects its flow. Each event moves the shared screen
 * state: InProgress shows progress, and success or failure returns it to content. A
 * CONFIRMATION_NEEDED result publishes the email through onConfirmationCodeSent, and any other
 * result shows an OK error dialog. Because that output is a StateFlow, the email stays set until
 * resetState clears it.
 */
package com.daldevio.auth.forgotpassword

import android.app.Application
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.usecase.ForgotPasswordUseCase
import com.daldevio.designsystem.components.ScreenStateDefaults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import com.daldevio.base.R
import timber.log.Timber as Logger

@KoinViewModel
class AuthForgotPasswordViewModel(
	application: Application
) : AuthBaseViewModel(
	application
), Loggable {

	//region boilerplate

	override val domain: Domain = Domain.AUTH
	override val fileName: String = "AuthForgotPasswordViewModel"

	//endregion

	//region use cases

	private val forgotPasswordUseCase: ForgotPasswordUseCase by inject()

	//endregion

	//region outputs

	private val _onConfirmationCodeSent = MutableStateFlow<String?>(value = null)
	/**
	 * Holds the email once a code has been sent, and null when none is pending. A StateFlow skips
	 * equal values, so a second send to the same email without resetState emits nothing new.
	 */
	val onConfirmationCodeSent = _onConfirmationCodeSent.asStateFlow()

	//endregion

	//region failures

	private fun onSendPasswordFailure(throwable: Throwable) {
		// failure
		val functionName = this::onSendPasswordFailure.name
		Logger.e(this, "Send forgot password error", throwable, functionName)
		onError(throwable)
		// Clears the progress state that InProgress set, so the screen is usable again after the
		// error.
		_screenState.update { ScreenStateDefaults.screenStateContent }
	}

	//endregion

	//region success

	private fun onSendPasswordSuccess(
		forgotPasswordEvent: ForgotPasswordEvent,
		sendConfirmationEmail: String
	) {
		// Only CONFIRMATION_NEEDED counts as success. Any other event is logged as an unexpected
		// state and shown as a generic error dialog.
		if (forgotPasswordEvent == ForgotPasswordEvent.CONFIRMATION_NEEDED) {
			// code sent
			val functionName = this::onSendPasswordSuccess.name
			val params = mapOf("email" to sendConfirmationEmail)
			Logger.d(this, "Forgot password successful", null, functionName, params)
			_onConfirmationCodeSent.update { sendConfirmationEmail }
		} else {
			// unexpected state
			val functionName = this::onSendPasswordSuccess.name
			val params = mapOf(
				"email" to sendConfirmationEmail,
				"state" to forgotPasswordEvent.name
			)
			Logger.e(this, "Forgot password returned invalid state", null, functionName, params)
			handleErrorWithOkDialog(
				R.string.global_oh_no,
				R.string.error_something_went_wrong_try_again
			)
		}

		// Runs after either branch, so progress always ends once a Value arrives.
		_screenState.update { ScreenStateDefaults.screenStateContent }
	}

	//endregion

	//region state

	fun resetState() {
		// Resetting to null lets a later send to the same email emit again.
		_onConfirmationCodeSent.update { null }
	}

	//endregion

	//region actions

	fun sendForgotPasswordCode(
		email: String
	) {
		taskManager.executeSafely(
			callType = "com.daldevio.android.call_type.forgot_password"
		) {
			val sendPasswordFlow = forgotPasswordUseCase.run(
				ForgotPasswordUseCase.ForgotPasswordInput(
					email = email.trim()
				)
			)
			// collectLatest cancels the handling of an earlier event if a newer one arrives first.
			sendPasswordFlow.collectLatest { event ->
				when (event) {
					is InProgress -> {
						_screenState.update { ScreenStateDefaults.screenStateProgress }
					}

					is Value -> {
						onSendPasswordSuccess(
							forgotPasswordEvent = event.responseValues.forgotPasswordEvent,
							sendConfirmationEmail = email
						)
					}

					is Fail -> {
						onSendPasswordFailure(throwable = event.throwable)
					}
				}
			}
		}
	}

	//endregion
}
