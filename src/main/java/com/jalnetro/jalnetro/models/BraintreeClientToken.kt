/*
 * Holds a single client token string for the Braintree payment library.
 */
package com.jalnetro.jalnetro.models

data class BraintreeClientToken(val clientToken: String = "")
