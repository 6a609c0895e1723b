/*
 * Registers the auth feature's dependencies with Koin: use cases that each wrap an AuthRepository,
 * and screen view models that take the Application plus, for some screens, values supplied when
 * the view model is requested. Callers reach these definitions through the module extension on
 * AuthKoinModule, which returns this same property. AuthRepository and Application are not defined
 * here, so another loaded module must provide them or resolution fails when a definition is first
 * requested.
 */
package org.koin.ksp.generated

import android.app.Application

import com.daldevio.auth.authmethods.AuthMethodsViewModel
import com.daldevio.auth.authmethods.GetSocialCustomerDataUseCase
import com.daldevio.auth.authmethods.VerifyEmailAccountUseCase
import com.daldevio.auth.authmethods.VerifySocialLoginAccountUseCase
import com.daldevio.auth.changepassword.AuthChangePasswordViewModel
import com.daldevio.auth.common.SignInUseCase
import com.daldevio.auth.confirmaccount.ConfirmAccountViewModel
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.createaccount.CreateAccountViewModel
import com.daldevio.auth.createaccount.CreateEmailAccountUseCase
import com.daldevio.auth.createaccount.CreateSocialAccountUseCase
import com.daldevio.auth.di.AuthKoinModule
import com.daldevio.auth.enterpassword.EnterPasswordScreenViewModel
import com.daldevio.auth.entry.AuthEntryViewModel
import com.daldevio.auth.entry.CheckAccountSetupStatusUseCase
import com.daldevio.auth.forgotpassword.AuthForgotPasswordViewModel
import com.daldevio.auth.home.AuthHomeViewModel
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteViewModel
import com.daldevio.auth.verifyemail.ConfirmEmailUseCase
import com.daldevio.auth.verifyemail.GetEmailCustomerDataUseCase
import com.daldevio.auth.verifyemail.ResendVerificationCodeNewUseCase
import com.daldevio.auth.verifyemail.VerifyEmailViewModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.repositories.AuthRepository

import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The getter runs module { } on every read, so each access builds a new Module object holding the
 * same definitions.
 */
public val com_daldevio_auth_di_AuthKoinModule: Module
	get() = module {
		// A factory creates a fresh use case on every request; bind also registers each of these
		// ten as a FlowUseCase, so they can be looked up by that shared type as well as by their
		// own.
		factory { _ -> GetSocialCustomerDataUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> VerifyEmailAccountUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> VerifySocialLoginAccountUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> SignInUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> CreateEmailAccountUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> CreateSocialAccountUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> CheckAccountSetupStatusUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> ConfirmEmailUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> GetEmailCustomerDataUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		factory { _ -> ResendVerificationCodeNewUseCase(get<AuthRepository>()) } bind FlowUseCase::class
		viewModel { _ -> AuthMethodsViewModel(get<Application>()) }
		// Parameters in parentheses come from parametersOf at the request site; this one needs a
		// single String, and requesting it without one fails.
		viewModel { (emailAddress: String) -> AuthChangePasswordViewModel(get<Application>(), emailAddress) }
		viewModel { _ -> ConfirmAccountViewModel(get<Application>()) }
		// This takes any CreateAccountFlowData, while the incomplete-setup screen below accepts
		// only its SocialLogin subtype.
		viewModel { (flowData: CreateAccountFlowData) -> CreateAccountViewModel(get<Application>(), flowData) }
		viewModel { (emailAddress: String) -> EnterPasswordScreenViewModel(get<Application>(), emailAddress) }
		viewModel { _ -> AuthEntryViewModel(get<Application>()) }
		viewModel { _ -> AuthForgotPasswordViewModel(get<Application>()) }
		viewModel { _ -> AuthHomeViewModel(get<Application>()) }
		viewModel { (socialLogin: CreateAccountFlowData.SocialLogin) -> AccountSetupIncompleteViewModel(get<Application>(), socialLogin) }
		// Both parameters are Strings matched by position, so parametersOf(email, mode) must keep
		// that order; swapped values still type-check but land in the wrong fields.
		viewModel { (emailAddress: String, mode: String) -> VerifyEmailViewModel(get<Application>(), emailAddress, mode) }
	}

/**
 * Exposes the definitions as a member-style property on an AuthKoinModule instance, returning the
 * property above.
 */
public val AuthKoinModule.module: Module
	get() = com_daldevio_auth_di_AuthKoinModule
