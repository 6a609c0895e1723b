/*
 * Type serializer whose inclusion mode is EXISTING_PROPERTY. forProperty returns this same
 * instance when given the identical property reference. Otherwise it returns a new instance that
 * keeps the id resolver and property name.
 */
package unnamed;

public class ExistingPropertyDescriptor extends PropertyTypeSerializerBase {
    public ExistingPropertyDescriptor(IdResolver idResolver, PropertyRef property, String propertyName) {
        super(idResolver, property, propertyName);
    }

    @Override
    public TypeInfo.Inclusion getTypeInclusion() {
        return TypeInfo.Inclusion.EXISTING_PROPERTY;
    }

    @Override
    public ExistingPropertyDescriptor forProperty(PropertyRef newProperty) {
        if(property == newProperty) {
            return this;
        }
        return new ExistingPropertyDescriptor(idResolver, newProperty, propertyName);
    }
}
