/*
 * Wraps a String as a parcelable CharSequence whose length counts each emoji span found by
 * EmojiCompat as one character, while get and subSequence still index the raw UTF-16 chars of
 * value. length is recomputed on every read by running EmojiCompat over the whole text, so
 * EmojiCompat must be initialized first; on any exception it falls back to the char count. The
 * trim helpers build new instances.
 */
package com.daldevio.base.utility

import android.os.Parcelable
import android.text.Spannable

import androidx.emoji2.text.EmojiCompat

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e

import kotlin.math.max

import kotlinx.parcelize.Parcelize

import timber.log.Timber
import androidx.emoji2.text.EmojiSpan

@Parcelize
data class EmojiString(val value: String = ""): Parcelable, CharSequence {

    /**
     * Computed once at construction and holds the raw UTF-16 char count, unlike length.
     */
    val charLength = value.length

    private fun computeTextLengthWithEmojis(): Int {
        return try {
            val charSequence = EmojiCompat.get().process(value, 0, max(0, value.length), Integer.MAX_VALUE, EmojiCompat.REPLACE_STRATEGY_ALL)
            if(charSequence is Spannable){
                val spans = charSequence.getSpans(0, charSequence.length-1, EmojiSpan::class.java)
                val numEmoji = spans.size
                // Removing each span's range leaves the non-emoji chars, so "a" plus a two-char
                // emoji gives 1 span + 1 char = 2, where charLength is 3.
                val tempStr = StringBuilder(charSequence)
                // Iterate backwards so ranges can be deleted on the fly
                for (span in spans.reversed()) {
                    val spanStart = charSequence.getSpanStart(span)
                    val spanEnd = charSequence.getSpanEnd(span)
                    // Spans without a position or with an empty range are skipped so replace
                    // always gets a valid range.
                    if(spanStart != -1 && spanEnd != -1 && spanEnd > spanStart) tempStr.replace(spanStart, spanEnd, "")
                }
                numEmoji + tempStr.length
            }else{
                value.length
            }
        } catch (e: Exception) {
            Timber.e(Domain.BASE, "EmojiString", "Compute text length with emojis error", e)
            value.length
        }
    }

    override val length get() = computeTextLengthWithEmojis()

    override fun get(index: Int): Char {
        return value[index]
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        return value.subSequence(startIndex, endIndex)
    }

    fun trim(): EmojiString{
        return value.trim().toEmojiString()
    }

    fun trimEnd(): EmojiString{
        return value.trimEnd().toEmojiString()
    }

    fun trimStart(): EmojiString{
        return value.trimStart().toEmojiString()
    }
}
