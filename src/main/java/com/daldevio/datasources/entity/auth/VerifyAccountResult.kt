/*
 * Base for account verification results, where every subclass must supply the email it concerns.
 */
package com.daldevio.datasources.entity.auth

abstract class VerifyAccountResult {
    abstract val email: String
}
