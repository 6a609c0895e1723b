/*
 * Marker type for any parsed error body; it declares no members.
 */
package com.daldevio.rest.exception

interface RequestError
