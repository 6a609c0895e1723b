/*
 * A Function1 bound to one LazyJavaClassMemberScope; invoke casts its argument to Name, so other
 * types throw ClassCastException, and returns a static call's result for that scope and name.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassMemberScope;
import kotlin.reflect.jvm.internal.impl.name.Name;

public class LazyMemberLookup implements Function1 {
    public final LazyJavaClassMemberScope scope;

    public LazyMemberLookup(LazyJavaClassMemberScope lazyJavaClassMemberScope) {
        this.scope = lazyJavaClassMemberScope;
    }

    @Override
    public Object invoke(Object obj) {
        return LazyJavaClassMemberScope.q0(this.scope, (Name) obj);
    }
}
