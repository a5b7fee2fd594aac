/*
 * Fetches one ad by id on the IO dispatcher with the session token. It opens tab 0 whatever the
 * outcome and touches no return-navigation state.
 */
package com.syrivan.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSelectedAd(
    snackbarHostState: SnackbarHostState,
    adId: String,
    selectedAd: MutableState<RemoteAd?>,
    selectedTab: MutableIntState,
) {
    val result = withContext(Dispatchers.IO) { AdsRepository.getAd(adId, SessionManager.token()) }
    when (result) {
        is RemoteResult.Success -> {
            selectedAd.value = result.data
            selectedTab.intValue = 0
        }

        is RemoteResult.Error -> {
            // Clearing the ad stops a previously selected one from staying visible after a failed
            // load. showSnackbar suspends, so the state changes are made before it.
            selectedAd.value = null
            selectedTab.intValue = 0
            snackbarHostState.showSnackbar(result.message)
        }
    }
}
