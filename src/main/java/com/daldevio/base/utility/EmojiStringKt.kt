/*
 * Adds null-tolerant equality on the wrapped text, where two nulls are equal, and a
 * String-to-EmojiString conversion.
 */
@file:JvmName("EmojiStringKt")

package com.daldevio.base.utility

fun EmojiString?.equals(other: EmojiString?, ignoreCase: Boolean = false): Boolean {
    return if (this == null) {
        other == null
    } else if (other == null) {
        false
    } else {
        value.equals(other.value, ignoreCase)
    }
}

fun String.toEmojiString(): EmojiString{
    return EmojiString(this)
}
