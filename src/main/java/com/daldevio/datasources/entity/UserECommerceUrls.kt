/*
 * Pairs a user's shop link with their deliveries link.
 */
package com.daldevio.datasources.entity

data class UserECommerceUrls(
    val shopUrl: String,
    val deliveriesUrl: String
)
