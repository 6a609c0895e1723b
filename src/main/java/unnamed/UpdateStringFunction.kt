package unnamed

/**
 * Function2 implementation for updating a String property in a PropertySetScope.
 */
object UpdateStringFunction : Function2<PropertySetScope, String, Unit> {

    /**
     * Updates the string property of this PropertySetScope.
     *
     * @param updateScope The PropertySetScope where the property is applied
     * @param value The string value to set
     */
    fun applyUpdate(updateScope: PropertySetScope, value: String) {
        updateScope.setValue(value)
    }

    /**
     * Function2 invoke implementation that delegates to applyUpdate.
     *
     * @param p1 The PropertySetScope instance (equivalent to 'this')
     * @param p2 The String value to set
     */
    override fun invoke(p1: PropertySetScope, p2: String) {
        // Lets this object be used wherever a (PropertySetScope, String) -> Unit is expected.
        // Invoking it is the same as calling applyUpdate.
        applyUpdate(p1, p2)
    }
}
