/*
 * Wraps the FAQ entry list; @Keep stops code shrinking from removing it.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.annotation.Keep

@Keep
data class FragranceFAQDetails(
    val faq: List<QuestionAndAnswer>
)
