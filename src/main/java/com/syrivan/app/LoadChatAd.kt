/*
 * Fetches one ad by id with the current session token. Only a successful fetch rewrites the
 * caller's Compose state holders. On failure the error message is shown in a snackbar and every
 * holder stays unchanged.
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
 * Chat: loads the ad, keeps the conversation in [returnConversationAfterAd] to return to,
 * clears `selectedConversation` and opens tab 0.
 */
internal suspend fun loadChatAd(
    chatToReturn: ChatConversation?,
    snackbarHostState: SnackbarHostState,
    adId: String,
    returnConversationAfterAd: MutableState<ChatConversation?>,
    selectedConversation: MutableState<ChatConversation?>,
    selectedAd: MutableState<RemoteAd?>,
    selectedTab: MutableIntState,
) {
    // The repository call runs on the IO dispatcher, and the when below resumes on the caller's
    // context, so the state writes happen there.
    val result = withContext(Dispatchers.IO) { AdsRepository.getAd(adId, SessionManager.token()) }
    when (result) {
        is RemoteResult.Success -> {
            // This is taken from the parameter rather than from selectedConversation, so clearing
            // the selection next does not lose it.
            returnConversationAfterAd.value = chatToReturn
            selectedConversation.value = null
            selectedAd.value = result.data
            selectedTab.intValue = 0
        }

        is RemoteResult.Error -> snackbarHostState.showSnackbar(result.message)
    }
}
