/*
 * Common supertype that lets different event classes share one batched events list.
 */
package com.daldevio.rest.services.cardiffusersetup

abstract class BatchEventRequestEntity {
}
