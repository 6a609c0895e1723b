/*
 * Turns create-account screen states into loading, navigation and error bottom-sheet callbacks,
 * and submits the form once validation passes. handleUiState is called once for each emitted
 * state, and submitCreateAccount is a suspending helper on the form state.
 */
package com.daldevio.auth.createaccount

import android.content.Context
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.utility.NavigationCommand

/**
 * Only Idle and the two error states clear loading, and only InProgress sets it; navigation
 * states leave it unchanged.
 */
internal fun handleUiState(
    uiState: CreateAccountScreenUiState,
    context: Context,
    viewModel: CreateAccountViewModel,
    onLoadingStateChanged: (Boolean) -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<CreateAccountBottomSheetType>,
    onNavigationCommand: (NavigationCommand) -> Unit,
) {
    when (uiState) {
        CreateAccountScreenUiState.Idle -> {
            onLoadingStateChanged(false)
        }

        CreateAccountScreenUiState.InProgress -> {
            onLoadingStateChanged(true)
        }

        CreateAccountScreenUiState.UserSignedIn -> {
            onNavigationCommand(AuthBaseNavigationCommand.ToMainScreen)
        }

        is CreateAccountScreenUiState.CreateAccountError -> {
            onLoadingStateChanged(false)
            // Retry sends the same formData that this error state carries, so it resubmits the
            // input that failed and does not read the current form.
            processErrorUiState(
                context = context,
                message = uiState.errorMessage,
                onRetry = { viewModel.createAccount(uiState.formData) },
                bottomSheetHandler = bottomSheetStateHandler
            )
        }

        is CreateAccountScreenUiState.SignInError -> {
            onLoadingStateChanged(false)
            // Retry picks its action by sign-in error type. Email sign-in is the only type, and it
            // is retried with the email it stores.
            processErrorUiState(
                context = context,
                message = uiState.errorMessage,
                onRetry = {
                    when (val type = uiState.type) {
                        is SignInErrorType.EmailSignIn -> viewModel.signInEmailUser(type.email)
                    }
                },
                bottomSheetHandler = bottomSheetStateHandler
            )
        }

        is CreateAccountScreenUiState.OnNavigationCommand -> {
            // Passes on whatever navigation command the state carries, unchanged, while
            // UserSignedIn always goes to the main screen.
            onNavigationCommand(uiState.navigationCommand)
        }
    }
}

internal suspend fun CreateAccountFormState.submitCreateAccount(
    onCreateAccountClick: (CreateAccountFormData) -> Unit
) {
    // validate emits a request, suspends until a later resetValidation emits false, and then
    // returns the form state's loading flag.
    if (validate()) {
        // If the form data is null, nothing is submitted, even when validate returned true.
        getFormData()?.let { formData ->
            onCreateAccountClick(formData)
        }
    }
}
