/*
 * Checks a vial code of three or four characters against a list of valid codes, and passes each
 * failure to a replaceable errorHandler that ignores errors by default. validate picks the rule by
 * length. Three characters must be uppercase letters or digits and appear in validCodes. Four
 * characters add an H, S or C suffix, and only the first three are looked up. describeError and
 * shouldReport turn a reported error into a message or null.
 */
package com.daldevio.datasources.utility

class FragranceCodeValidator(
    val code: String,
    var validCodes: List<String>,
) {

    var errorHandler: (ValidationError) -> Unit = ::ignoreError

    enum class ValidationError {
        INVALID_PATTERN,
        INVALID_CODE
    }

    private fun ignoreError(error: ValidationError) {}

    /**
     * Yields an empty string for any length other than 3 or 4, so shouldReport reports
     * INVALID_PATTERN only for three- or four-character codes, while INVALID_CODE is always
     * reported.
     */
    private fun getBaseCode(): String =
        when (code.length) {
            3 -> code
            4 -> code.take(3)
            else -> ""
        }

    fun describeError(error: ValidationError): String? {
        return if (shouldReport(error)) "Invalid vial code $code"
        else null
    }

    private fun validateCode(code: String): Boolean {
        val pattern = Regex("^[A-Z0-9]{3}$")

        if (!pattern.matches(code)) {
            errorHandler(ValidationError.INVALID_PATTERN)
            return false
        }

        for (candidate in validCodes) {
            if (candidate == code) {
                return true
            }
        }

        errorHandler(ValidationError.INVALID_CODE)
        return false
    }

    // Four-character codes carry a one-letter suffix; only the first three characters are looked up.
    private fun validateCodeWithSuffix(code: String): Boolean {
        val pattern = Regex("^[A-Z0-9]{3}[HSC]$")

        if (!pattern.matches(code)) {
            errorHandler(ValidationError.INVALID_PATTERN)
            return false
        }

        for (candidate in validCodes) {
            if (candidate == code.take(3)) {
                return true
            }
        }

        errorHandler(ValidationError.INVALID_CODE)
        return false
    }

    /**
     * Any other length, including an empty code, fails with INVALID_PATTERN without consulting
     * validCodes; for example "AB12C" fails this way.
     */
    fun validate(): Boolean =
        when (code.length) {
            3 -> validateCode(code)
            4 -> validateCodeWithSuffix(code)
            else -> {
                errorHandler(ValidationError.INVALID_PATTERN)
                false
            }
        }

    fun shouldReport(error: ValidationError): Boolean =
        (error == ValidationError.INVALID_CODE || getBaseCode().length >= 3)
}
