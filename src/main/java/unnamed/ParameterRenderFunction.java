/*
 * Stateless Function1 shared through INSTANCE; invoke casts its argument to
 * ValueParameterDescriptor, throwing ClassCastException otherwise, and returns
 * DescriptorRendererImpl's static result for it.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRendererImpl;

public class ParameterRenderFunction implements Function1 {
    public static final ParameterRenderFunction INSTANCE = new ParameterRenderFunction();

    @Override
    public Object invoke(Object valueParameterDescriptor) {
        return DescriptorRendererImpl.n0((ValueParameterDescriptor) valueParameterDescriptor);
    }
}
