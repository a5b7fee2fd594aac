/*
 * Suspends on AccountRepository.getFinance with the caller's token and returns whatever it yields.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AccountRepository

suspend fun loadUserFinance(token: String) = AccountRepository.getFinance(token)
