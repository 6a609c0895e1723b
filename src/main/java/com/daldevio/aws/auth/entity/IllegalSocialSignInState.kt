package com.daldevio.aws.auth.entity

import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.UserState

/**
 * Exception for wrong social signed in state.
 */
class IllegalSocialSignInState(val state: UserState) : AmazonServiceException(
  "Illegal social sign in state - $state",
)
