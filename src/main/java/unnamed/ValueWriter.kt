/*
 * Writes primitive values as text through a TextWriter and keeps a first-item flag that callers
 * can read, set, reset or clear. Integral types widen to Long before writing, and strings go
 * through writeQuoted.
 */
package unnamed

open class ValueWriter(val writer: TextWriter) {
    private var firstItem: Boolean = true
    fun isFirstItem(): Boolean = firstItem
    fun setFirstItem(value: Boolean) { firstItem = value }

    open fun resetFirst() { firstItem = true }
    open fun clearFirstItem() { firstItem = false }
    open fun markWritten() { firstItem = false }

    /**
     * Byte, Short and Int widen to Long, so all integers share writer.writeLong.
     */
    open fun writeByteValue(value: Byte) { writer.writeLong(value.toLong()) }
    fun writeChar(value: Char) { writer.writeChar(value) }
    /**
     * Double and Float use Kotlin's toString, so 1.0 writes as 1.0 and NaN as NaN.
     */
    open fun writeDouble(value: Double) { writer.write(value.toString()) }
    open fun writeFloat(value: Float) { writer.write("$value") }
    open fun writeInt(value: Int) { writer.writeLong(value.toLong()) }
    open fun writeLong(value: Long) { writer.writeLong(value) }
    fun writeLiteral(v: String) { writer.write(v) }
    open fun writeShort(value: Short) { writer.writeLong(value.toLong()) }
    open fun writeBoolean(value: Boolean) { writer.write("$value") }
    open fun writeString(value: String) { writer.writeQuoted(value) }
    /**
     * beginObject and endObject do nothing here and are left for subclasses to override.
     */
    open fun beginObject() { }
    open fun endObject() { }
}
