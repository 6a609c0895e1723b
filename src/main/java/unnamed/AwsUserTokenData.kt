/*
 * Holds a user's id, email and name, any of which may be null.
 */
package unnamed

data class AwsUserTokenData(val userId: String?, val email: String?, val name: String?)
