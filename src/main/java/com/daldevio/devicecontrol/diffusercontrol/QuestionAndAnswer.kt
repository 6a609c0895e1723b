/*
 * One FAQ entry keyed by faqId; @Keep shields it from shrinking.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.annotation.Keep

@Keep
data class QuestionAndAnswer(
    val faqId: String,
    val question: String,
    val answer: String
)
