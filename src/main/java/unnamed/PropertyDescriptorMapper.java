/*
 * Singleton Kotlin function that casts its argument to PropertyDescriptor and returns the result
 * of TypeIntersectionScope.k on it.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.TypeIntersectionScope;

public class PropertyDescriptorMapper implements Function1 {

    public static final PropertyDescriptorMapper INSTANCE = new PropertyDescriptorMapper();

    @Override
    public Object invoke(Object obj) {
        // Any other argument type throws ClassCastException.
        return TypeIntersectionScope.k((PropertyDescriptor) obj);
    }
}
