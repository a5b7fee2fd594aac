/*
 * Suspends to load the account finance data from the account repository for the given token.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.repository.AccountRepository

suspend fun fetchFinance(token: String) = AccountRepository.getFinance(token)
