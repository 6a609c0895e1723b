/*
 * Pairs an AWS mobile client UserState with an optional User.
 */
package unnamed

import com.amazonaws.mobile.client.UserState

data class AwsUserSession(
    val authUserState: UserState,
    val user: User?
)
