/*
 * User profile; only firebaseUserId and email are always non-null.
 */
package com.daldevio.aws.user

data class AwsUser(
    val firebaseUserId: String,
    val puraUserId: String?,
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val name: String?,
)
