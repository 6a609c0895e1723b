package com.daldevio.aws.auth.entity

import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.results.SignInState

/**
 * Exception for wrong signed in state.
 */
class IllegalSignInState(val state: SignInState) : AmazonServiceException(
  "Illegal sign in state - $state",
)
