/*
 * Lists the three stages of the sign-in flow, in order.
 */
package com.syrivan.app.feature.auth

internal enum class AuthStep { PHONE, OTP, ONBOARDING }
