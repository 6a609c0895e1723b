package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Unlike the video card's optional action, this action is required.
 */
data class FooterDetailsEntity(
    @zaj("text") val text: String,
    @zaj("text_color") val textColor: String,
    @zaj("action") val action: ActionEntity
)
