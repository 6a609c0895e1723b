package unnamed

abstract class SafeNumberParser : NumericBase() {

    companion object {
        @JvmStatic
        fun String.parseDoubleOrNull(): Double? =
            try {
                // Invalid text gives null rather than throwing NumberFormatException.
                if (NumberValidator.isNumeric(this)) {
                    this.toDouble()
                } else {
                    null
                }
            } catch (e: NumberFormatException) {
                null
            }
    }

}
