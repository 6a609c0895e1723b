/*
 * Adapts a two-argument function into a checked setter: invoke forwards to setChecked, which
 * passes only the Boolean to target.i.
 */
package unnamed

class CheckedSetter(private val target: ObservableMap) : Function2<PropertySetScope, Boolean, Unit> {
    public fun setChecked(scope: PropertySetScope, checked: Boolean) {
        target.i(checked);
    };
    public override operator fun invoke(p1: PropertySetScope, p2: Boolean) {
        return setChecked(p1, p2);
    };
};
