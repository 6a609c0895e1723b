/*
 * Marker interface for parsed error bodies that declares no members.
 */
package com.daldevio.rest.entity.exception

interface RequestError
