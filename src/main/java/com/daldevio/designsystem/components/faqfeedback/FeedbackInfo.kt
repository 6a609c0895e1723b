/*
 * Groups the texts, colors and icon URLs for a feedback title and its positive and negative
 * buttons.
 */
package com.daldevio.designsystem.components.faqfeedback

import androidx.compose.ui.graphics.Color

/**
 * Only informationID is required; every other field defaults to null, and two instances are equal
 * when all fields match.
 */
data class FeedbackInfo(
    val informationID :String,
    val feedbackTitle :String?=null,
    val feedbackTitleColor : Color?=null,
    val feedbackButtonLabelColor :Color?=null,
    val positiveButtonLabel :String?=null,
    val negativeButtonLabel:String?=null,
    val positiveIconUrl:String?=null,
    val negativeIconUrl:String? =null,
    val negativeIconResTintColor :Color?=null,
    val positiveIconResTintColor :Color?=null,
)
