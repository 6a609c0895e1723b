/*
 * Four states a diffuser can be in: unknown, normal, updating or onboarding.
 */
package com.daldevio.datasources.entity.diffuser

enum class DiffuserStatus {
    UNKNOWN,
    NORMAL,
    UPDATING,
    ONBOARDING;
}
