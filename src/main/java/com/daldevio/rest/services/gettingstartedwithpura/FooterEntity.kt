package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Colors are kept as strings, and the action cannot be null.
 */
data class FooterEntity(
    @zaj("title") val title: String,
    @zaj("title_text_color") val titleTextColor: String,
    @zaj("clickable_text") val clickableText: String,
    @zaj("clickable_text_color") val clickableTextColor: String,
    @zaj("action") val action: ActionEntity
)
