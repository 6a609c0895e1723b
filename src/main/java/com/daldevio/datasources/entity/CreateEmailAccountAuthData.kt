package com.daldevio.datasources.entity

/**
 * Object used to store session ID and confirmation code for email account create and confirmation
 *
 * @property sessionId session ID for account creation
 * @property confirmationCode confirmation code for the account
 */
data class CreateEmailAccountAuthData(val sessionId: String, val confirmationCode: String)
