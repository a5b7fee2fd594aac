/*
 * Packages a quota-summary fetch for one session token as a suspend function value that takes a
 * CoroutineScope.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.QuotaSummary
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.HomeExtrasRepository
import kotlinx.coroutines.CoroutineScope

class QuotaSummaryRequest(
    private val token: String,
) : suspend (CoroutineScope) -> RemoteResult<QuotaSummary> {
    /**
     * Returns whatever RemoteResult the repository yields for the token fixed at construction.
     */
    override suspend fun invoke(scope: CoroutineScope): RemoteResult<QuotaSummary> =
        HomeExtrasRepository.getQuotaSummary(token)
}
