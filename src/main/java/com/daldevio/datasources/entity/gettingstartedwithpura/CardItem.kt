/*
 * Holds one card's ordering, category, title, image and its ItemDetails.
 */
package com.daldevio.datasources.entity.gettingstartedwithpura

data class CardItem (
    val id: String,
    val sequence: Int,
    val category: String,
    val title: String,
    val imageUrl: String,
    val itemDetails: ItemDetails
)
