package com.daldevio.aws.auth.entity

import com.amazonaws.AmazonServiceException

/**
 * Exception for wrong social signed in state.
 */
class IllegalSocialSignInState(val state: String) : AmazonServiceException(
  "Illegal social sign in state - $state",
)
