/*
 * Holds keyboard and input-method settings as one immutable value, with defaults for multi-line,
 * autocorrected text entry.
 */
package unnamed

data class ImeOptions(
    val singleLine: Boolean = false,
    val capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    val autoCorrect: Boolean = true,
    val keyboardType: KeyboardType = KeyboardType.Text,
    val imeAction: ImeAction = ImeAction.Default,
    val platformImeOptions: PlatformImeOptions? = null,
    val hintLocales: LocaleList = LocaleList.Empty,
) {
    companion object {
        /**
         * Equals any argument-free ImeOptions(), since data class equality compares every
         * property.
         */
        val Default = ImeOptions()
    }
}
