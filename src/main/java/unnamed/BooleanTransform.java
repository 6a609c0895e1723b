/*
 * Kotlin Function1 singleton that casts its argument to Boolean and returns whatever
 * AbstractTypeConstructor.k gives for it. A non-Boolean argument throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.types.AbstractTypeConstructor;

public class BooleanTransform implements Function1 {
    public static final BooleanTransform INSTANCE;

    static {
        INSTANCE = new BooleanTransform();
    }

    @Override  // kotlin.jvm.functions.Function1
    public Object invoke(Object value) {
        return AbstractTypeConstructor.k(((Boolean)value));
    }
}
