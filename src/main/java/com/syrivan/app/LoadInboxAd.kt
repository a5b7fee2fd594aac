/*
 * Fetches one ad by id on the IO dispatcher with the session token. Only a success changes state,
 * pointing the return after the ad at the inbox. An error just shows its message in a snackbar.
 */
package com.syrivan.app

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Messages: loads the ad and marks the return to the inbox through [returnToChatInboxAfterAd],
 * with no conversation to return to.
 */
internal suspend fun loadInboxAd(
    snackbarHostState: SnackbarHostState,
    adId: String,
    returnConversationAfterAd: MutableState<ChatConversation?>,
    returnToChatInboxAfterAd: MutableState<Boolean>,
    selectedAd: MutableState<RemoteAd?>,
    selectedTab: MutableIntState,
) {
    val result = withContext(Dispatchers.IO) { AdsRepository.getAd(adId, SessionManager.token()) }
    when (result) {
        is RemoteResult.Success -> {
            // After this success the conversation holder is null and the inbox flag is true, so
            // only the inbox is recorded as where to return.
            returnConversationAfterAd.value = null
            returnToChatInboxAfterAd.value = true
            selectedAd.value = result.data
            selectedTab.intValue = 0
        }

        is RemoteResult.Error -> snackbarHostState.showSnackbar(result.message)
    }
}
