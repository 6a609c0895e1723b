/*
 * Base serializer for values emitted as a JSON string. Subclasses supply stringValue, which drives
 * both isEmptyValue and write. writeWithType writes the same string between a type prefix and its
 * matching suffix.
 */
package unnamed;

public abstract class StringValueSerializer extends ScalarSerializerBase {
    public StringValueSerializer(Class<?> type) {
        super(type, false);
    }

    @Override
    public boolean isEmptyValue(SerializationContext context, Object value) {
        // A null from stringValue throws NullPointerException here.
        return this.stringValue(value).isEmpty();
    }

    @Override
    public void write(Object value, JsonOutput output, SerializationContext context) {
        output.writeString(this.stringValue(value));
    }

    @Override
    public void writeWithType(Object value, JsonOutput output, SerializationContext context, TypeWriter typeWriter) {
        // The id returned by writePrefix must be passed to writeSuffix so the type wrapper is
        // closed around the string.
        WrittenTypeId typeId = typeWriter.writePrefix(output, typeWriter.typeIdFor(value, TokenKind.VALUE_STRING));
        this.write(value, output, context);
        typeWriter.writeSuffix(output, typeId);
    }

    public abstract String stringValue(Object value);
}
