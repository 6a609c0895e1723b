/*
 * Defines the navigation routes of the auth graph: a root route "Auth" and nested sub-destinations
 * whose routes are "Auth/<SubRoute>", plus a "{key}" placeholder for those that carry arguments. A
 * destination with arguments turns them into a route string in getDestination, declares a NavType
 * for the placeholder in arguments, and reads the typed value back from the back stack entry's
 * Bundle in parseArgs. Most argument classes are both Parcelable and Serializable. Their NavType
 * companion decodes the path segment as JSON in parseValue and stores and reads the result as a
 * Parcelable under the same key. EnterPassword instead passes its one string through
 * NavType.StringType.
 */
package com.daldevio.auth.navigation

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json as JsonFormat
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument

/**
 * Root of the auth graph; its route is the bare BASE_ROUTE and it takes no arguments.
 */
object AuthDestination: Destination<EmptyArgs>() {
    /**
     * BASE_ROUTE is a compile-time constant, so it is inlined here and reading it above its
     * declaration never sees an uninitialized value.
     */
    override val route: String = BASE_ROUTE

    /**
     * First path segment of every route in this file; changing it changes every route pattern and
     * every getDestination result together.
     */
    private const val BASE_ROUTE = "Auth"

    /**
     * Groups the screens of the auth flow; every route below starts with BASE_ROUTE followed by
     * the screen's own SUB_ROUTE.
     */
    object SubDestinations {

        /**
         * Its argument type accepts only CreateAccountFlowData.SocialLogin, so other flow variants
         * cannot be passed to this screen.
         */
        object AccountSetupIncomplete :
            Destination<AccountSetupIncomplete.AccountSetupIncompleteArgs>() {
            /**
             * The placeholder name must equal the key given to navArgument and read in parseArgs;
             * it resolves to Auth/AccountSetupIncomplete/{accountSetupIncompleteArgs}.
             */
            override val route: String =
                "$BASE_ROUTE/$SUB_ROUTE/{$KEY_ACCOUNT_SETUP_INCOMPLETE_ARGS}"

            /**
             * Null args throw IllegalArgumentException at once. Otherwise the args are serialized
             * to JSON, passed through Uri.encode and appended as the third path segment after
             * BASE_ROUTE and SUB_ROUTE, where the route's placeholder matches them; parseValue
             * reverses this with Uri.decode and JSON decoding.
             */
            override fun getDestination(args: AccountSetupIncompleteArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(Uri.encode(JsonFormat.encodeToString(AccountSetupIncompleteArgs.serializer(), args)))
                    .build()
                    .toString()
            }

            /**
             * A getter, so each read builds a new list holding one argument whose name matches the
             * route placeholder.
             */
            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_ACCOUNT_SETUP_INCOMPLETE_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            /**
             * Throws NullPointerException if the entry has no argument Bundle, and again if
             * nothing of type AccountSetupIncompleteArgs is stored under the key, so it must only
             * be called for entries of this route.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): AccountSetupIncompleteArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload only exists from API 33 on
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_ACCOUNT_SETUP_INCOMPLETE_ARGS, AccountSetupIncompleteArgs::class.java)
                } else {
                    // Below API 33 the value is read untyped; the as? cast turns a value of any
                    // other type into null instead of throwing ClassCastException, and the later
                    // !! then throws.
                    bundle.getParcelable<Parcelable>(KEY_ACCOUNT_SETUP_INCOMPLETE_ARGS) as? AccountSetupIncompleteArgs
                }
                return args!!
            }

            /**
             * Setting the custom NavType makes the navigation library parse the path segment with
             * parseValue and store the result with put, instead of keeping it as a plain string.
             */
            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = AccountSetupIncompleteArgs.NavigationType
            }

            /**
             * Must match the placeholder in route; parseArgs and the NavType both read the Bundle
             * under this key.
             */
            private const val KEY_ACCOUNT_SETUP_INCOMPLETE_ARGS = "accountSetupIncompleteArgs"
            private const val SUB_ROUTE = "AccountSetupIncomplete"

            @Parcelize
            @Serializable
            data class AccountSetupIncompleteArgs(
                val createAccountFlowData: CreateAccountFlowData.SocialLogin
            ) : RouteArgs, Parcelable {
                /**
                 * The companion object is the NavType for this argument; isNullableAllowed = false
                 * means the argument cannot be declared as or passed a null value.
                 */
                companion object NavigationType : NavType<AccountSetupIncompleteArgs>(
                    isNullableAllowed = false
                ) {
                    /**
                     * Stores the decoded object as a Parcelable under the key; the navigation
                     * library calls this with the result of parseValue when it fills arguments
                     * from a route, and get reads it back.
                     */
                    override fun put(bundle: Bundle, key: String, value: AccountSetupIncompleteArgs) {
                        bundle.putParcelable(key, value)
                    }

                    /**
                     * Reverses getDestination: Uri.decode, then JSON decoding; malformed or
                     * incomplete JSON makes decodeFromString throw a serialization exception.
                     */
                    override fun parseValue(value: String): AccountSetupIncompleteArgs {
                        return JsonFormat.decodeFromString(AccountSetupIncompleteArgs.serializer(), Uri.decode(value))
                    }

                    /**
                     * Uses the same API 33 split as parseArgs; returns null when the key is absent
                     * or holds a value of another type.
                     */
                    override fun get(bundle: Bundle, key: String): AccountSetupIncompleteArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, AccountSetupIncompleteArgs::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>(key) as? AccountSetupIncompleteArgs
                        }
                    }
                }
            }
        }


        /**
         * Like the other destinations without arguments, this one only sets route, which resolves
         * to Auth/Entry.
         */
        object Entry : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE"
            private const val SUB_ROUTE = "Entry"
        }

        /**
         * Route resolves to Auth/AuthMethods; it takes no arguments.
         */
        object AuthMethods : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE"
            private const val SUB_ROUTE = "AuthMethods"
        }

        /**
         * Unlike the other destinations with arguments, this one passes the email as a plain
         * string segment, with no JSON or Parcelable step.
         */
        object EnterPassword : Destination<EnterPassword.EnterPasswordArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_ENTER_PASSWORD_ARGS}"

            /**
             * Null args throw IllegalArgumentException. args.email is appended directly, and
             * Uri.Builder.appendPath encodes the segment itself, so a '/' in the email does not
             * add an extra path segment.
             */
            override fun getDestination(args: EnterPasswordArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(args.email)
                    .build()
                    .toString()
            }

            /**
             * One string argument under the key named in the route placeholder.
             */
            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_ENTER_PASSWORD_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            override fun parseArgs(backStackEntry: NavBackStackEntry): EnterPasswordArgs {
                // Reads the string that NavType.StringType stored under the key; either !! throws
                // if the Bundle or the value is missing.
                val email = backStackEntry.arguments!!.getString(KEY_ENTER_PASSWORD_ARGS)!!
                return EnterPasswordArgs(email)
            }

            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = NavType.StringType
            }

            private const val KEY_ENTER_PASSWORD_ARGS = "enterPasswordArgs"
            private const val SUB_ROUTE = "EnterPassword"

            /**
             * Neither Parcelable nor Serializable, because only its email string is carried in the
             * route and parseArgs rebuilds the object from it.
             */
            data class EnterPasswordArgs(
                val email: String
            ) : RouteArgs
        }

        /**
         * Carries an unknown-user flag and any CreateAccountFlowData variant. Route, encoding and
         * parsing follow the same JSON-in-path pattern as AccountSetupIncomplete.
         */
        object CreateAccount :
            Destination<CreateAccount.CreateAccountArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_CREATE_ACCOUNT_ARGS}"

            override fun getDestination(args: CreateAccountArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(Uri.encode(JsonFormat.encodeToString(CreateAccountArgs.serializer(), args)))
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_CREATE_ACCOUNT_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            override fun parseArgs(backStackEntry: NavBackStackEntry): CreateAccountArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload only exists from API 33 on
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_CREATE_ACCOUNT_ARGS, CreateAccountArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(KEY_CREATE_ACCOUNT_ARGS) as? CreateAccountArgs
                }
                // Its NavType allows null, but this still throws when no value is stored, so
                // callers always receive non-null args.
                return args!!
            }

            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = CreateAccountArgs.NavigationType
            }

            private const val KEY_CREATE_ACCOUNT_ARGS = "createAccountArgs"
            private const val SUB_ROUTE = "CreateAccount"

            /**
             * Both fields are required by the serializer, so JSON missing either one fails in
             * parseValue.
             */
            @Parcelize
            @Serializable
            data class CreateAccountArgs(
                val isUserUnknown: Boolean,
                val createAccountFlowData: CreateAccountFlowData
            ) : RouteArgs, Parcelable {
                /**
                 * isNullableAllowed = true lets the navigation library accept a null value for
                 * this argument, unlike AccountSetupIncomplete's NavType.
                 */
                companion object NavigationType : NavType<CreateAccountArgs>(
                    isNullableAllowed = true
                ) {
                    override fun put(bundle: Bundle, key: String, value: CreateAccountArgs) {
                        bundle.putParcelable(key, value)
                    }

                    /**
                     * Uri.decode, then JSON decoding, matching the encoding order in
                     * getDestination.
                     */
                    override fun parseValue(value: String): CreateAccountArgs {
                        return JsonFormat.decodeFromString(CreateAccountArgs.serializer(), Uri.decode(value))
                    }

                    override fun get(bundle: Bundle, key: String): CreateAccountArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, CreateAccountArgs::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>(key) as? CreateAccountArgs
                        }
                    }

                }
            }
        }

        /**
         * Follows the same pattern for changing a password; the email is wrapped in JSON here,
         * unlike the raw string used by EnterPassword.
         */
        object ChangePassword :
            Destination<ChangePassword.ChangePasswordArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_CHANGE_PASSWORD_ARGS}"

            override fun getDestination(args: ChangePasswordArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(Uri.encode(JsonFormat.encodeToString(ChangePasswordArgs.serializer(), args)))
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_CHANGE_PASSWORD_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            /**
             * Throws if the Bundle or a ChangePasswordArgs value under the key is missing.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): ChangePasswordArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload only exists from API 33 on
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_CHANGE_PASSWORD_ARGS, ChangePasswordArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(KEY_CHANGE_PASSWORD_ARGS) as? ChangePasswordArgs
                }
                return args!!
            }

            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = ChangePasswordArgs.NavigationType
            }

            private const val KEY_CHANGE_PASSWORD_ARGS = "changePasswordArgs"
            private const val SUB_ROUTE = "ChangePassword"

            @Parcelize
            @Serializable
            data class ChangePasswordArgs(
                val email: String
            ) : RouteArgs, Parcelable {
                /**
                 * Non-nullable NavType, the same as AccountSetupIncomplete's.
                 */
                companion object NavigationType : NavType<ChangePasswordArgs>(isNullableAllowed = false) {
                    override fun put(bundle: Bundle, key: String, value: ChangePasswordArgs) {
                        bundle.putParcelable(key, value)
                    }

                    override fun parseValue(value: String): ChangePasswordArgs {
                        return JsonFormat.decodeFromString(ChangePasswordArgs.serializer(), Uri.decode(value))
                    }

                    override fun get(bundle: Bundle, key: String): ChangePasswordArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, ChangePasswordArgs::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>(key) as? ChangePasswordArgs
                        }
                    }
                }
            }
        }

        /**
         * Follows the same JSON-in-path pattern and carries only the flow data; its NavType allows
         * null, like CreateAccount's.
         */
        object ConfirmAccount :
            Destination<ConfirmAccount.ConfirmAccountArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_CONFIRM_ACCOUNT_ARGS}"

            override fun getDestination(args: ConfirmAccountArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(Uri.encode(JsonFormat.encodeToString(ConfirmAccountArgs.serializer(), args)))
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_CONFIRM_ACCOUNT_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            /**
             * Like the other parseArgs, throws instead of returning null, even though the NavType
             * allows null.
             */
            override fun parseArgs(backStackEntry: NavBackStackEntry): ConfirmAccountArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload only exists from API 33 on
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_CONFIRM_ACCOUNT_ARGS, ConfirmAccountArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(KEY_CONFIRM_ACCOUNT_ARGS) as? ConfirmAccountArgs
                }
                return args!!
            }

            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = ConfirmAccountArgs.NavigationType
            }

            private const val KEY_CONFIRM_ACCOUNT_ARGS = "confirmAccountArgs"
            private const val SUB_ROUTE = "ConfirmAccount"

            @Parcelize
            @Serializable
            data class ConfirmAccountArgs(
                val createAccountFlowData: CreateAccountFlowData
            ) : RouteArgs, Parcelable {
                companion object NavigationType : NavType<ConfirmAccountArgs>(isNullableAllowed = true) {
                    override fun put(bundle: Bundle, key: String, value: ConfirmAccountArgs) {
                        bundle.putParcelable(key, value)
                    }

                    override fun parseValue(value: String): ConfirmAccountArgs {
                        return JsonFormat.decodeFromString(ConfirmAccountArgs.serializer(), Uri.decode(value))
                    }

                    override fun get(bundle: Bundle, key: String): ConfirmAccountArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, ConfirmAccountArgs::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>(key) as? ConfirmAccountArgs
                        }
                    }
                }
            }
        }

        /**
         * Carries both an email and a session id in one JSON segment.
         */
        object VerifyEmail : Destination<VerifyEmail.VerifyEmailArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE/{$KEY_VERIFY_EMAIL_ARGS}"

            override fun getDestination(args: VerifyEmailArgs?): String {
                requireNotNull(args) { "This destination requires arguments" }
                return Uri.Builder()
                    .path(BASE_ROUTE)
                    .appendPath(SUB_ROUTE)
                    .appendPath(Uri.encode(JsonFormat.encodeToString(VerifyEmailArgs.serializer(), args)))
                    .build()
                    .toString()
            }

            override val arguments: List<NamedNavArgument> get() {
                return listOf(
                    navArgument(KEY_VERIFY_EMAIL_ARGS) {
                        configureNavArgument(this)
                    }
                )
            }

            override fun parseArgs(backStackEntry: NavBackStackEntry): VerifyEmailArgs {
                val bundle = backStackEntry.arguments!!
                // The typed getParcelable overload only exists from API 33 on
                val args = if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(KEY_VERIFY_EMAIL_ARGS, VerifyEmailArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable>(KEY_VERIFY_EMAIL_ARGS) as? VerifyEmailArgs
                }
                return args!!
            }

            private fun configureNavArgument(navArgument: NavArgumentBuilder) {
                navArgument.type = VerifyEmailArgs.NavigationType
            }

            private const val KEY_VERIFY_EMAIL_ARGS = "verifyEmailArgs"
            private const val SUB_ROUTE = "VerifyEmail"

            /**
             * Both strings are required fields, so JSON missing either one makes parseValue throw.
             */
            @Parcelize
            @Serializable
            data class VerifyEmailArgs(
                val email: String,
                val sessionId: String
            ) : RouteArgs, Parcelable {
                /**
                 * Non-nullable NavType, so this argument must always be supplied.
                 */
                companion object NavigationType : NavType<VerifyEmailArgs>(isNullableAllowed = false) {
                    override fun put(bundle: Bundle, key: String, value: VerifyEmailArgs) {
                        bundle.putParcelable(key, value)
                    }

                    override fun parseValue(value: String): VerifyEmailArgs {
                        return JsonFormat.decodeFromString(VerifyEmailArgs.serializer(), Uri.decode(value))
                    }

                    override fun get(bundle: Bundle, key: String): VerifyEmailArgs? {
                        return if (Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable(key, VerifyEmailArgs::class.java)
                        } else {
                            bundle.getParcelable<Parcelable>(key) as? VerifyEmailArgs
                        }
                    }
                }
            }
        }

        /**
         * Takes no arguments; route resolves to Auth/ForgotPassword.
         */
        object ForgotPassword : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE"
            private const val SUB_ROUTE = "ForgotPassword"
        }

        /**
         * Takes no arguments; route resolves to Auth/Home.
         */
        object Home : Destination<EmptyArgs>() {
            override val route: String = "$BASE_ROUTE/$SUB_ROUTE"
            private const val SUB_ROUTE = "Home"
        }
    }
}
