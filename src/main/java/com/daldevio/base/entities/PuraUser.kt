package com.daldevio.base.entities

/**
 * This class represents a user, taking into consideration that multiple IDs are issued:
 *
 * - A Firebase user ID.
 * - An app-specific user ID.
 *
 * @property firebaseUserId Firebase-specific user ID.
 * @property puraUserId App-specific user ID.
 * @property email Email address.
 * @property firstName First name, if any.
 * @property lastName Last name, if any.
 */
data class PuraUser(
    val firebaseUserId: String?,
    val puraUserId: String?,
    val email: String?,
    val firstName: String?,
    val lastName: String?,
    private val _name: String?
) {
    /**
     * @return The Firebase user ID if set, otherwise the app-specific user ID.
     */
    fun getUserId(): String = firebaseUserId ?: puraUserId!!

    /**
     * @return The full name generated from the given fields, or null if none were set.
     */
    fun getName(): String? =
        if (firstName.isNullOrBlank() && lastName.isNullOrBlank())
            /**
             * When neither first nor last name has text, fall back to the single name field; a
             * blank one yields null rather than an empty string.
             */
            _name?.takeIf { it.isNotBlank() }
        else buildString {
            if (!firstName.isNullOrBlank()) append(firstName)
            if (!lastName.isNullOrBlank()) {
                // The space goes only between two parts: "Ada" and "Lovelace" give "Ada Lovelace",
                // and a last name alone gives "Lovelace".
                if (isNotEmpty()) append(" ")
                append(lastName)
            }
        }

    /**
     * Builder implementation for [PuraUser], which allows setting fields separately.
     */
    data class Builder(
        var firebaseUserId: String? = null,
        var puraUserId: String? = null,
        var email: String? = null,
        var firstName: String? = null,
        var lastName: String? = null,
        var name: String? = null
    ) {
        /**
         * These setters accept only non-null values; to clear a field, assign the property
         * directly.
         */
        fun email(email: String) {
            this.email = email
        }

        fun firebaseUserId(firebaseUserId: String) {
            this.firebaseUserId = firebaseUserId
        }

        fun firstName(firstName: String) {
            this.firstName = firstName
        }

        fun lastName(lastName: String) {
            this.lastName = lastName
        }

        fun name(name: String) {
            this.name = name
        }

        fun puraUserId(puraUserId: String) {
            this.puraUserId = puraUserId
        }

        /**
         * Builds a [PuraUser] from the fields set in this builder.
         *
         * @throws IllegalArgumentException when _both_ [firebaseUserId] and [puraUserId] are missing.
         */
        fun build(): PuraUser {
            // Blank counts as missing here, so at least one ID must contain text before a user is
            // built.
            if (firebaseUserId.isNullOrBlank() && puraUserId.isNullOrBlank())
                throw IllegalArgumentException("Firebase user ID or Acme user ID must be set.")

            return PuraUser(
                firebaseUserId,
                puraUserId,
                email,
                firstName,
                lastName,
                name,
            )
        }
    }
}
