/*
 * Adapts TypeDeserializer.a to Function1 so that callers can pass a boxed number, which invoke
 * unwraps to an int index before the call.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.TypeDeserializer;

/**
 * Invokes the type deserializer with an integer argument.
 */
public class TypeDeserializerInvoker implements Function1 {
    public final TypeDeserializer deserializer;

    public TypeDeserializerInvoker(TypeDeserializer deserializer) {
        this.deserializer = deserializer;
    }

    @Override
    public Object invoke(Object p1) {
        // Any Number subclass is accepted; intValue narrows it, so a Double of 3.7 becomes index
        // 3.
        int index = ((Number) p1).intValue();
        return TypeDeserializer.a(deserializer, index);
    }
}
