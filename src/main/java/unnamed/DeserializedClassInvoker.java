/*
 * A Function0 bound to one DeserializedClassDescriptor; each invoke passes that descriptor to a
 * static call on DeserializedClassDescriptor's nested class and returns the result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedClassDescriptor;

public class DeserializedClassInvoker implements Function0 {
    public final DeserializedClassDescriptor descriptor;

    public DeserializedClassInvoker(DeserializedClassDescriptor deserializedClassDescriptor) {
        this.descriptor = deserializedClassDescriptor;
    }

    @Override
    public Object invoke() {
        return DeserializedClassDescriptor.a.K(this.descriptor);
    }
}
