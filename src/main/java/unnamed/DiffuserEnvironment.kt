/*
 * Maps byte index 0, 1 or 2 to DEV, STAGING or PRODUCTION; any other byte yields UNKNOWN.
 */
package unnamed

enum class DiffuserEnvironment {
    DEV,
    STAGING,
    PRODUCTION,
    UNKNOWN,
    ;

    companion object {
        fun fromIndex(index: Byte): DiffuserEnvironment =
            if (index in 0..2) entries[index.toInt()] else UNKNOWN
    }
}
