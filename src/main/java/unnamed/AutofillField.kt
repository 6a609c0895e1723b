/*
 * Wraps a set of field-name strings, with a companion of ready-made instances that each hold one
 * name. The secondary constructor turns a single string into a one-element set, so each companion
 * constant's fieldNames has exactly one entry. Callers can use these shared instances or build
 * their own from any set of names.
 */
package unnamed

/**
 * An empty set is accepted. This is a plain class, not a data class, so == compares identity: two
 * instances built from the same names are not equal, so compare fieldNames when contents matter.
 */
class AutofillField(val fieldNames: Set<String>) {

    /**
     * Example: AutofillField("username") gives fieldNames == setOf("username").
     */
    constructor(autofillType: String) : this(setOf(autofillType))

    /**
     * Each constant is created once, when the companion is first used, and the same instance is
     * returned on every access.
     */
    companion object {
        val USERNAME = AutofillField(autofillType = "username")

        val PASSWORD = AutofillField(autofillType = "password")

        val EMAIL_ADDRESS = AutofillField(autofillType = "emailAddress")

        val NEW_USERNAME = AutofillField(autofillType = "newUsername")

        val NEW_PASSWORD = AutofillField(autofillType = "newPassword")

        // The constants that follow are built the same way, with no blank lines between them, and
        // each holds the single name in its string.
        val POSTAL_ADDRESS = AutofillField(autofillType = "postalAddress")
        val POSTAL_CODE = AutofillField(autofillType = "postalCode")
        val CREDIT_CARD_NUMBER = AutofillField(autofillType = "creditCardNumber")
        val CREDIT_CARD_SECURITY_CODE = AutofillField(autofillType = "creditCardSecurityCode")
        val CREDIT_CARD_EXPIRATION_DATE = AutofillField(autofillType = "creditCardExpirationDate")
        val CREDIT_CARD_EXPIRATION_MONTH = AutofillField(autofillType = "creditCardExpirationMonth")
        val CREDIT_CARD_EXPIRATION_YEAR = AutofillField(autofillType = "creditCardExpirationYear")
        val CREDIT_CARD_EXPIRATION_DAY = AutofillField(autofillType = "creditCardExpirationDay")
        val ADDRESS_COUNTRY = AutofillField(autofillType = "addressCountry")
        val ADDRESS_REGION = AutofillField(autofillType = "addressRegion")
        val ADDRESS_LOCALITY = AutofillField(autofillType = "addressLocality")
        val STREET_ADDRESS = AutofillField(autofillType = "streetAddress")
        val EXTENDED_ADDRESS = AutofillField(autofillType = "extendedAddress")
        val EXTENDED_POSTAL_CODE = AutofillField(autofillType = "extendedPostalCode")
        val PERSON_NAME = AutofillField(autofillType = "personName")
        val PERSON_GIVEN_NAME = AutofillField(autofillType = "personGivenName")
        val PERSON_FAMILY_NAME = AutofillField(autofillType = "personFamilyName")
        val PERSON_MIDDLE_NAME = AutofillField(autofillType = "personMiddleName")
        val PERSON_MIDDLE_INITIAL = AutofillField(autofillType = "personMiddleInitial")
        val PERSON_NAME_PREFIX = AutofillField(autofillType = "personNamePrefix")
        val PERSON_NAME_SUFFIX = AutofillField(autofillType = "personNameSuffix")
        val PHONE_NUMBER = AutofillField(autofillType = "phoneNumber")
        val PHONE_NUMBER_DEVICE = AutofillField(autofillType = "phoneNumberDevice")
        val PHONE_COUNTRY_CODE = AutofillField(autofillType = "phoneCountryCode")
        val PHONE_NATIONAL = AutofillField(autofillType = "phoneNational")
        val GENDER = AutofillField(autofillType = "gender")
        val BIRTH_DATE_FULL = AutofillField(autofillType = "birthDateFull")
        val BIRTH_DATE_DAY = AutofillField(autofillType = "birthDateDay")
        val BIRTH_DATE_MONTH = AutofillField(autofillType = "birthDateMonth")
        val BIRTH_DATE_YEAR = AutofillField(autofillType = "birthDateYear")
        val SMS_OTP_CODE = AutofillField(autofillType = "smsOTPCode")
    }
}
