/*
 * Three states of a diffuser data fetch: in progress, succeeded or failed.
 */
package com.daldevio.datasources.utility

enum class DiffuserDataFetchStatus {
    LOADING,
    SUCCESS,
    FAILED
}
