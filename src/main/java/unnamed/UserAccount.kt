/*
 * Holds a user id with an optional email and name, printed under its own toString label.
 */
package unnamed

data class UserAccount(
    val uid: String,
    val email: String?,
    val name: String?
) {
    override fun toString(): String {
        return "PuraUser(uid=$uid, email=$email, name=$name)"
    }
}
