package com.daldevio.aws.auth.entity

import com.amazonaws.AmazonServiceException

/**
 * Exception for wrong signed in state.
 */
class IllegalSignInState(val state: String) : AmazonServiceException(
  "Illegal sign in state - $state",
)
