/*
 * Builds the sign-in flow as one navigation graph that is driven by commands. Every screen reports
 * what happened by handing a navigation command to a shared wrapper. A single handler turns each
 * command into a route change, an optional popUpTo of earlier entries, or a call back out to the
 * host. Screen arguments travel inside the routes that AuthDestination builds; each graph entry
 * parses them back and, where the screen has a view model, passes them to Koin as creation
 * parameters. The flow starts at the entry screen and hands control back to the host on
 * ToMainScreen or on a back press that finds nothing to pop.
 */
package com.daldevio.auth

import androidx.compose.runtime.Composable
import com.daldevio.auth.authmethods.AuthMethodsNavigationCommand
import com.daldevio.auth.authmethods.AuthMethodsScreen
import com.daldevio.auth.changepassword.AuthChangePasswordScreen
import com.daldevio.auth.changepassword.AuthChangePasswordViewModel
import com.daldevio.auth.confirmaccount.ConfirmAccountNavigationCommand
import com.daldevio.auth.confirmaccount.ConfirmAccountScreen
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.createaccount.CreateAccountScreen
import com.daldevio.auth.createaccount.CreateAccountViewModel
import com.daldevio.auth.enterpassword.EnterPasswordNavigationCommand
import com.daldevio.auth.enterpassword.EnterPasswordScreen
import com.daldevio.auth.enterpassword.EnterPasswordScreenViewModel
import com.daldevio.auth.entry.AuthEntryNavigationCommand
import com.daldevio.auth.entry.AuthEntryScreen
import com.daldevio.auth.forgotpassword.AuthForgotPasswordScreen
import com.daldevio.auth.home.AuthHomeScreen
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteScreen
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteViewModel
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteNavigationCommand
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.auth.navigation.AuthDestination
import com.daldevio.auth.verifyemail.VerifyEmailNavigation
import com.daldevio.auth.verifyemail.VerifyEmailScreen
import com.daldevio.auth.verifyemail.VerifyEmailViewModel
import com.daldevio.datasources.CustomerData
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavHost
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.rememberNavControllerWrapper
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import com.daldevio.auth.forgotpassword.ForgotPasswordNavigationCommand

/**
 * The host decides what leaving the flow means. onLoginSuccessful runs each time a ToMainScreen
 * command is handled, and onCloseApplication runs when a NavigateBack command finds nothing to
 * pop.
 */
@Composable
fun AuthScreen(
    onLoginSuccessful: () -> Unit,
    onCloseApplication: () -> Unit
) {
    // This one handler serves every screen, because each screen gets wrapper::setNavigationCommand
    // and never touches the nav controller. The handler receives the command together with the
    // controller, so all route changes and back-stack rules for the flow live here. The order
    // inside the && matters: the type check comes first, so popBackStack runs only for
    // NavigateBack. If it came second, any command would pop a screen. A successful pop is the
    // whole of the back handling.
    val wrapper = rememberNavControllerWrapper(
        onNavigationCommand = { navigationCommand, navController ->
            // Going back with nothing left to pop closes the application
            if (navigationCommand is SystemNavigationCommand.NavigateBack && !navController.popBackStack()) {
                // This is reached only when popBackStack reported that nothing was popped.
                onCloseApplication()
                // Returning here stops the command from also reaching the when below once the host
                // has been told to close.
                return@rememberNavControllerWrapper
            }
            when (navigationCommand) {
                is AuthEntryNavigationCommand -> {
                    // The entry screen reports one of two outcomes. Both replace the entry screen
                    // instead of stacking on top of it.
                    when (navigationCommand) {
                        is AuthEntryNavigationCommand.SignedIn -> {
                            // A signed-in account whose setup is unfinished goes on to finish it.
                            navController.navigate(
                                AuthDestination.SubDestinations.AccountSetupIncomplete.getDestination(
                                    AuthDestination.SubDestinations.AccountSetupIncomplete.AccountSetupIncompleteArgs(
                                        createAccountFlowData = CreateAccountFlowData.SocialLogin(
                                            email = navigationCommand.email,
                                            loginType = navigationCommand.loginType,
                                            cognitoUsername = navigationCommand.cognitoUsername,
                                            customerData = CustomerData(
                                                navigationCommand.email,
                                                navigationCommand.firstName,
                                                navigationCommand.lastName
                                            ),
                                            isUnfinishedSignUp = true
                                        )
                                    )
                                )
                            ) {
                                // popUpTo Entry with inclusive = true removes the entry screen
                                // before the new one is added. Starting from [Entry], the stack
                                // becomes [AccountSetupIncomplete], so back never returns to the
                                // entry check. isUnfinishedSignUp = true is set only on this path,
                                // and CustomerData is built positionally from the command's email,
                                // first name and last name.
                                popUpTo(AuthDestination.SubDestinations.Entry.route) {
                                    inclusive = true
                                }
                            }
                        }

                        // SignedOut is matched by equality, not with is, so it is a single object
                        // with no data to carry.
                        AuthEntryNavigationCommand.SignedOut -> {
                            navController.navigate(
                                route = AuthDestination.SubDestinations.Home.getDestination()
                            ) {
                                // The same inclusive pop as the signed-in branch: starting from
                                // [Entry], the stack becomes [Home].
                                popUpTo(AuthDestination.SubDestinations.Entry.route) {
                                    inclusive = true
                                }
                            }
                        }
                    }
                }

                is AuthBaseNavigationCommand -> {
                    // These commands can come from several screens. clearBackStack chooses between
                    // stacking a new copy of the screen and resetting to it.
                    when (navigationCommand) {
                        is AuthBaseNavigationCommand.ToAuthHome -> navController.navigate(
                            route = AuthDestination.SubDestinations.Home.getDestination()
                        ) {
                            // With clearBackStack, Home and everything above it are popped before
                            // a fresh Home is pushed. For example, [Home, AuthMethods,
                            // EnterPassword] becomes [Home]. Without it, the same stack becomes
                            // [Home, AuthMethods, EnterPassword, Home].
                            if (navigationCommand.clearBackStack) {
                                popUpTo(AuthDestination.SubDestinations.Home.route) {
                                    inclusive = true
                                }
                            }
                        }

                        is AuthBaseNavigationCommand.ToAuthMethods -> {
                            // The sign-in failure callback of the change-password screen sends
                            // this command with clearBackStack = true.
                            navController.navigate(
                                route = AuthDestination.SubDestinations.AuthMethods.getDestination()
                            ) {
                                // For example, [Home, AuthMethods, EnterPassword, ForgotPassword,
                                // ChangePassword] becomes [Home, AuthMethods], so the user picks a
                                // sign-in method again with no password screens left behind.
                                if (navigationCommand.clearBackStack) {
                                    popUpTo(AuthDestination.SubDestinations.AuthMethods.route) {
                                        inclusive = true
                                    }
                                }
                            }
                        }

                        // No route changes here. Leaving the graph is up to the host, and the auth
                        // back stack is left as it is.
                        AuthBaseNavigationCommand.ToMainScreen -> onLoginSuccessful()
                    }
                }

                is AuthMethodsNavigationCommand -> {
                    // The methods screen sorts the account it found into four cases. Two are
                    // social: the account either goes to confirmation or straight to account
                    // creation. Two are email: the user either enters a password or verifies the
                    // address.
                    when (navigationCommand) {
                        // A social account matched to a shop customer confirms that account.
                        is AuthMethodsNavigationCommand.SocialAccount -> navController.navigate(
                            route = AuthDestination.SubDestinations.ConfirmAccount.getDestination(
                                AuthDestination.SubDestinations.ConfirmAccount.ConfirmAccountArgs(
                                    createAccountFlowData = CreateAccountFlowData.SocialLogin(
                                        email = navigationCommand.email,
                                        loginType = navigationCommand.loginType,
                                        cognitoUsername = navigationCommand.cognitoUsername,
                                        customerData = navigationCommand.customerData
                                    )
                                )
                            )
                        )

                        is AuthMethodsNavigationCommand.SocialAccountIncomplete -> {
                            // This path sends isUserUnknown = false, while the paths through
                            // ConfirmAccount and AccountSetupIncomplete send true.
                            navController.navigate(
                                route = AuthDestination.SubDestinations.CreateAccount.getDestination(
                                    AuthDestination.SubDestinations.CreateAccount.CreateAccountArgs(
                                        isUserUnknown = false,
                                        createAccountFlowData = CreateAccountFlowData.SocialLogin(
                                            email = navigationCommand.email,
                                            loginType = navigationCommand.loginType,
                                            cognitoUsername = navigationCommand.cognitoUsername,
                                            customerData = navigationCommand.customerData
                                        )
                                    )
                                )
                            )
                        }

                        is AuthMethodsNavigationCommand.EmailAccount -> navController.navigate(
                            route = AuthDestination.SubDestinations.EnterPassword.getDestination(
                                AuthDestination.SubDestinations.EnterPassword.EnterPasswordArgs(
                                    email = navigationCommand.email
                                )
                            )
                        )
                        is AuthMethodsNavigationCommand.EmailConfirmationNeeded -> navController.navigate(
                            route = AuthDestination.SubDestinations.VerifyEmail.getDestination(
                                AuthDestination.SubDestinations.VerifyEmail.VerifyEmailArgs(
                                    email = navigationCommand.email,
                                    sessionId = navigationCommand.sessionId
                                )
                            )
                        )
                    }
                }

                is AccountSetupIncompleteNavigationCommand.ToCreateAccount -> navController.navigate(
                    route = AuthDestination.SubDestinations.CreateAccount.getDestination(
                        AuthDestination.SubDestinations.CreateAccount.CreateAccountArgs(
                            isUserUnknown = true,
                            createAccountFlowData = navigationCommand.createAccountFlowData
                        )
                    )
                )

                is ConfirmAccountNavigationCommand.ToCreateAccount -> {
                    // The flow data that the confirm screen received is passed on unchanged, now
                    // marked with isUserUnknown = true.
                    navController.navigate(
                        route = AuthDestination.SubDestinations.CreateAccount.getDestination(
                            AuthDestination.SubDestinations.CreateAccount.CreateAccountArgs(
                                isUserUnknown = true,
                                createAccountFlowData = navigationCommand.createAccountFlowData
                            )
                        )
                    )
                }
                // The confirmed address belongs to a shop customer: confirm the account first.
                is VerifyEmailNavigation.EmailVerified -> navController.navigate(
                    route = AuthDestination.SubDestinations.ConfirmAccount.getDestination(
                        AuthDestination.SubDestinations.ConfirmAccount.ConfirmAccountArgs(
                            createAccountFlowData = CreateAccountFlowData.EmailPassword(
                                email = navigationCommand.email,
                                sessionId = navigationCommand.sessionId,
                                confirmationCode = navigationCommand.code,
                                customerData = navigationCommand.customerData
                            )
                        )
                    )
                )
                is VerifyEmailNavigation.CreateAccount -> navController.navigate(
                    route = AuthDestination.SubDestinations.CreateAccount.getDestination(
                        AuthDestination.SubDestinations.CreateAccount.CreateAccountArgs(
                            isUserUnknown = false,
                            createAccountFlowData = CreateAccountFlowData.EmailPassword(
                                email = navigationCommand.email,
                                sessionId = navigationCommand.sessionId,
                                confirmationCode = navigationCommand.code,
                                customerData = navigationCommand.customerData
                            )
                        )
                    )
                )
                // Matched by equality, so this command carries no data. The forgot-password route
                // is built without arguments.
                EnterPasswordNavigationCommand.ForgotPasswordRequested -> navController.navigate(
                    route = AuthDestination.SubDestinations.ForgotPassword.getDestination()
                )
                is ForgotPasswordNavigationCommand.EmailSubmitted -> {
                    // No popUpTo is used, so ForgotPassword stays under ChangePassword and a back
                    // press returns to it.
                    navController.navigate(
                        route = AuthDestination.SubDestinations.ChangePassword.getDestination(
                            AuthDestination.SubDestinations.ChangePassword.ChangePasswordArgs(
                                email = navigationCommand.email
                            )
                        )
                    )
                }
            }
        }
    )
    // The theme wraps the whole graph, so every auth screen is drawn inside it.
    PuraTheme {
        // The graph's own route and start destination come from AuthDestination. With Entry as the
        // start destination, the stack begins as [Entry].
        NavHost(
            route = AuthDestination.route,
            navControllerWrapper = wrapper,
            startDestination = AuthDestination.SubDestinations.Entry.route
        ) {
            // Each registration pairs a route pattern with its argument list. parseArgs reads back
            // exactly what getDestination wrote into the route in the handler above, so the two
            // must stay in step.
            composable(
                AuthDestination.SubDestinations.Entry.route,
                AuthDestination.SubDestinations.Entry.arguments
            ) {
                // The entry screen takes no arguments and only reports SignedIn or SignedOut
                // through the wrapper.
                AuthEntryScreen(
                    onNavigationCommand = wrapper::setNavigationCommand
                )
            }
            // Reached only from the SignedIn branch, whose flow data is marked as an unfinished
            // sign-up.
            composable(
                AuthDestination.SubDestinations.AccountSetupIncomplete.route,
                AuthDestination.SubDestinations.AccountSetupIncomplete.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.AccountSetupIncomplete.parseArgs(entry)
                // koinViewModel scopes the view model to this back-stack entry. The parametersOf
                // block is used when the instance is first created; recompositions get the same
                // instance back, so later argument changes would not reach it.
                val viewModel: AccountSetupIncompleteViewModel = koinViewModel {
                    // Koin matches parameters by position, so this list must follow the order that
                    // the view model's definition expects.
                    parametersOf(
                        arguments.createAccountFlowData
                    )
                }
                // The screen forwards its ToCreateAccount command, which the handler turns into
                // CreateAccount with isUserUnknown = true.
                AccountSetupIncompleteScreen(
                    onNavigationCommand = wrapper::setNavigationCommand,
                    viewModel = viewModel
                )
            }
            // Reached from SignedOut, or from ToAuthHome, which may first clear the stack down to
            // a single Home.
            composable(
                AuthDestination.SubDestinations.Home.route,
                AuthDestination.SubDestinations.Home.arguments
            ) {
                // Home only emits commands; it needs no arguments and no view model from here.
                AuthHomeScreen(
                    onNavigationCommand = wrapper::setNavigationCommand
                )
            }
            // AuthMethods takes no route arguments; the email or social account it finds comes
            // back inside its commands.
            composable(
                AuthDestination.SubDestinations.AuthMethods.route,
                AuthDestination.SubDestinations.AuthMethods.arguments
            ) {
                // Its four command types map to ConfirmAccount, CreateAccount, EnterPassword and
                // VerifyEmail in the handler.
                AuthMethodsScreen(
                    onNavigationCommand = wrapper::setNavigationCommand
                )
            }
            // Both the email and the session id come from the EmailConfirmationNeeded command and
            // travel inside the route.
            composable(
                AuthDestination.SubDestinations.VerifyEmail.route,
                AuthDestination.SubDestinations.VerifyEmail.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.VerifyEmail.parseArgs(entry)
                // The email comes first and the session id second, matching the positional order
                // that Koin passes them in.
                val viewModel: VerifyEmailViewModel = koinViewModel {
                    parametersOf(
                        arguments.email,
                        arguments.sessionId
                    )
                }
                // EmailVerified leads to ConfirmAccount, and CreateAccount leads to CreateAccount
                // with isUserUnknown = false. Both carry the verification code inside
                // EmailPassword flow data.
                VerifyEmailScreen(
                    onNavigationCommand = wrapper::setNavigationCommand,
                    viewModel = viewModel
                )
            }
            // Reached only from the EmailAccount command, with the email typed on the methods
            // screen.
            composable(
                AuthDestination.SubDestinations.EnterPassword.route,
                AuthDestination.SubDestinations.EnterPassword.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.EnterPassword.parseArgs(entry)
                // The email is the view model's only creation parameter.
                val viewModel: EnterPasswordScreenViewModel = koinViewModel {
                    parametersOf(
                        arguments.email
                    )
                }
                // ForgotPasswordRequested from this screen opens ForgotPassword on top of it.
                EnterPasswordScreen(
                    onNavigationCommand = wrapper::setNavigationCommand,
                    viewModel = viewModel
                )
            }
            // Reached from a matched social account or from a verified email. The flow data is
            // either SocialLogin or EmailPassword.
            composable(
                AuthDestination.SubDestinations.ConfirmAccount.route,
                AuthDestination.SubDestinations.ConfirmAccount.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.ConfirmAccount.parseArgs(entry)
                // No view model is created here; the parsed flow data is handed straight to the
                // screen, which passes it back inside ToCreateAccount.
                ConfirmAccountScreen(
                    createAccountFlowData = arguments.createAccountFlowData,
                    onNavigationCommand = wrapper::setNavigationCommand
                )
            }
            // Four paths lead here, and they disagree on isUserUnknown. The ConfirmAccount and
            // AccountSetupIncomplete paths send true; SocialAccountIncomplete and VerifyEmail's
            // CreateAccount send false.
            composable(
                AuthDestination.SubDestinations.CreateAccount.route,
                AuthDestination.SubDestinations.CreateAccount.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.CreateAccount.parseArgs(entry)
                // The view model gets the flow data that the route carries: SocialLogin or
                // EmailPassword, depending on the path taken.
                val viewModel: CreateAccountViewModel = koinViewModel {
                    parametersOf(
                        arguments.createAccountFlowData
                    )
                }
                // isUserUnknown reaches the screen under the name isSocialLoginUnfinishedSignUp,
                // so changing the meaning of either name affects the other.
                CreateAccountScreen(
                    onNavigationCommand = wrapper::setNavigationCommand,
                    isSocialLoginUnfinishedSignUp = arguments.isUserUnknown,
                    viewModel = viewModel
                )
            }
            // Reached only from the enter-password screen's ForgotPasswordRequested command.
            composable(
                AuthDestination.SubDestinations.ForgotPassword.route,
                AuthDestination.SubDestinations.ForgotPassword.arguments
            ) {
                // This screen exposes plain callbacks instead of emitting commands. Each callback
                // is wrapped in a command here, so its navigation still goes through the single
                // handler and its back press gets the same pop-or-close rule.
                AuthForgotPasswordScreen(
                    onEnterPasswordCode = { email ->
                        wrapper.setNavigationCommand(
                            ForgotPasswordNavigationCommand.EmailSubmitted(
                                email = email
                            )
                        )
                    },
                    onBackClick = {
                        wrapper.setNavigationCommand(
                            SystemNavigationCommand.NavigateBack
                        )
                    }
                )
            }
            // The email is carried over from the EmailSubmitted command of the forgot-password
            // screen.
            composable(
                AuthDestination.SubDestinations.ChangePassword.route,
                AuthDestination.SubDestinations.ChangePassword.arguments
            ) { entry ->
                val arguments =
                    AuthDestination.SubDestinations.ChangePassword.parseArgs(entry)
                // The email is the only creation parameter, matched by position.
                val changePasswordViewModel: AuthChangePasswordViewModel = koinViewModel {
                    parametersOf(
                        arguments.email
                    )
                }
                // The three outcomes map to three commands. Success leaves the graph through
                // ToMainScreen, failure resets the stack down to AuthMethods, and back pops to
                // ForgotPassword.
                AuthChangePasswordScreen(
                    onLoginSuccessful = {
                        wrapper.setNavigationCommand(
                            AuthBaseNavigationCommand.ToMainScreen
                        )
                    },
                    onSignInFailure = {
                        wrapper.setNavigationCommand(
                            AuthBaseNavigationCommand.ToAuthMethods(
                                clearBackStack = true
                            )
                        )
                    },
                    onBackClick = {
                        wrapper.setNavigationCommand(
                            SystemNavigationCommand.NavigateBack
                        )
                    },
                    viewModel = changePasswordViewModel
                )
            }
        }
    }
}
