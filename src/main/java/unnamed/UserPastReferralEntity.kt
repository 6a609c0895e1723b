/*
 * status is outside the primary constructor, so generated equals and hashCode compare email only.
 */
package unnamed

data class UserPastReferralEntity(
    val email: String,
) {
    lateinit var status: ReferralStatus

    constructor(
        email: String,
        status: ReferralStatus,
    ) : this(email) {
        this.status = status
    }
}
