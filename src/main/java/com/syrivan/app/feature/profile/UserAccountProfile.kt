/*
 * Delegates to AuthRepository.me with the token, and the return type is inferred from that call.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AuthRepository

suspend fun loadUserProfile(token: String) = AuthRepository.me(token)
