package com.daldevio.aws.auth.entity

import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.results.ForgotPasswordState

/**
 * Exception for wrong forgot password state.
 */
class IllegalForgotPasswordState(val state: ForgotPasswordState) : AmazonServiceException(
  "Illegal forgot password state - $state",
)
