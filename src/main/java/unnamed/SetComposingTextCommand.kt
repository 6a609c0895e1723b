/*
 * Edit command that writes composing text into an editing buffer. It replaces the current
 * composition, or the selection when there is none, marks the inserted text as the new
 * composition, and then moves the cursor relative to where the buffer left it.
 */
package unnamed

class SetComposingTextCommand(
    val annotatedString: TextStyleSource,
    val newCursorPosition: Int
) : EditCommand {

    val text: String
        get() = annotatedString.text

    constructor(
        text: String,
        newCursorPosition: Int
    ) : this(TextStyleSource(text), newCursorPosition)

    override fun applyTo(buffer: EditingBuffer) {
        if (buffer.hasComposition()) {
            val existingCompositionStart = buffer.compositionStart
            buffer.replace(buffer.compositionStart, buffer.compositionEnd, text)
            // A zero-length composition is never set, so empty text only deletes the replaced
            // range.
            if (text.isNotEmpty()) {
                buffer.setComposition(
                    existingCompositionStart,
                    existingCompositionStart + text.length
                )
            }
        } else {
            val selectionStart = buffer.selectionStart
            buffer.replace(buffer.selectionStart, buffer.selectionEnd, text)
            if (text.isNotEmpty()) {
                buffer.setComposition(selectionStart, selectionStart + text.length)
            }
        }
        // With cursor 10 after the replace and text "abc", a position of 1 gives 10, 2 gives 11, 0
        // gives 7 and -2 gives 5; the result is then clamped into 0..length.
        val cursor = buffer.cursor
        val newCursor = if (newCursorPosition > 0) {
            cursor + newCursorPosition - 1
        } else {
            cursor + newCursorPosition - text.length
        }
        buffer.cursor = newCursor.coerceIn(0, buffer.length)
    }

    /**
     * Equality and hash use only the plain text and cursor position, so sources that differ in
     * anything besides their text compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetComposingTextCommand) return false

        if (text != other.text) return false
        if (newCursorPosition != other.newCursorPosition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + newCursorPosition
        return result
    }

    override fun toString(): String {
        return "SetComposingTextCommand(text='$text', newCursorPosition=$newCursorPosition)"
    }
}
