/*
 * Shows the conversation list, loading it on the IO dispatcher with the session token and loading
 * again whenever the retry button raises a counter key. The screen owns all of its state in
 * remembered Compose values: the list, the loading flag, the error, the pinned id set, the
 * in-flight delete and the feedback line. The pinned set is read once from private
 * SharedPreferences and is passed to the row content along with the feedback states. A delete goes
 * through a confirmation dialog and runs in the screen's coroutine scope. On success it removes
 * the row locally and does not reload.
 */
package com.syrivan.app.feature.chat

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.theme.SyrivanBackground
import com.syrivan.app.ui.theme.SyrivanText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The chat's SharedPreferences: the pinned conversation ids (PINNED_CONVERSATION_IDS_KEY) and the
// messages deleted for oneself.
internal const val CHAT_INBOX_PREFERENCES = "syrivan_chat_inbox"

/** The chat tab: the user's conversations, pinned ones first, then the newest. */
@Composable
fun ChatInboxScreen(
    onConversationClick: (ChatConversation) -> Unit,
    onAdClick: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the preferences are looked up once when the screen enters composition and not
    // on every recomposition. The pin set below is read from the same file.
    val inboxPreferences = remember { context.getSharedPreferences(CHAT_INBOX_PREFERENCES, Context.MODE_PRIVATE) }
    // Read from storage only on entry; later pin changes write this state directly, so it is not
    // read again.
    val pinnedConversationIds = remember {
        mutableStateOf(inboxPreferences.getStringSet(PINNED_CONVERSATION_IDS_KEY, emptySet()).orEmpty().toSet())
    }
    val conversations = remember { mutableStateOf<List<ChatConversation>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Raising this value restarts the load effect below; the first composition loads once at 0.
    val refreshKey = remember { mutableIntStateOf(0) }
    // Id of the one conversation whose delete request is running, so its card can show a spinner;
    // null when none is.
    val deletingConversationId = remember { mutableStateOf<String?>(null) }
    val inboxFeedbackIsError = remember { mutableStateOf(false) }
    val inboxFeedback = remember { mutableStateOf<String?>(null) }
    val pendingDeleteConversation = remember { mutableStateOf<ChatConversation?>(null) }

    // Keyed on the counter, so each retry cancels a running load and starts a new one. On error
    // the previous conversations are kept, so a failed reload does not empty a list already shown.
    LaunchedEffect(refreshKey.intValue) {
        loading.value = true
        when (val result = withContext(Dispatchers.IO) { requestConversations(SessionManager.token()) }) {
            is RemoteResult.Success -> {
                conversations.value = result.data
                errorMessage.value = null
            }
            is RemoteResult.Error -> errorMessage.value = result.message
        }
        loading.value = false
    }

    Column(Modifier.fillMaxSize().background(SyrivanBackground)) {
        Text(
            text = "گفتگوها",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            color = SyrivanText,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
        )
        inboxFeedback.value?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                color = if (inboxFeedbackIsError.value) ConversationDanger else ConversationPrimary,
                fontSize = 12.sp,
            )
        }
        val pinned = pinnedConversationIds.value
        // sortedByDescending on a Boolean puts true before false, and the sort is stable. Pinned
        // rows therefore come first, and both groups keep the order defaultConversationSort gave:
        // [A, B, C] with only C pinned becomes [C, A, B].
        val list = defaultConversationSort(conversations.value).sortedByDescending { it.id in pinned }
        when {
            // Branches are checked in order. The spinner and the error screen appear only when
            // there is nothing to list, so a reload or an error over an existing list leaves the
            // list visible.
            loading.value && list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ConversationPrimary)
            }
            errorMessage.value != null && list.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(errorMessage.value.orEmpty(), color = ConversationSecondary)
                Button(onClick = { refreshKey.intValue++ }) { Text("تلاش دوباره") }
            }
            list.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("هنوز گفتگویی ندارید", color = ConversationSecondary)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The key lambda gives each row its conversation id, so a row's state stays with
                // the same conversation when pinning reorders the list.
                items(
                    count = list.size,
                    key = IndexedItemKey({ (it as ChatConversation).id }, list),
                    contentType = IndexedContentType(NullContentType, list),
                    itemContent = ConversationItemContent(
                        list,
                        onConversationClick,
                        onAdClick,
                        pinnedConversationIds,
                        inboxPreferences,
                        deletingConversationId,
                        inboxFeedbackIsError,
                        inboxFeedback,
                        pendingDeleteConversation,
                    ),
                )
            }
        }
    }

    // The dialog captures target, so confirming still deletes that conversation even though the
    // pending state is cleared first to close the dialog.
    pendingDeleteConversation.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDeleteConversation.value = null },
            title = { Text("حذف گفتگو") },
            text = { Text("این گفتگو از لیست شما حذف می\u200cشود. مطمئن هستید؟") },
            confirmButton = {
                TextButton(onClick = {
                    pendingDeleteConversation.value = null
                    deletingConversationId.value = target.id
                    scope.launch {
                        val result = withContext(Dispatchers.IO) { deleteConversationRequest(target, SessionManager.token()) }
                        // Cleared before branching, so the spinner goes away on success and on
                        // error alike.
                        deletingConversationId.value = null
                        when (result) {
                            is RemoteResult.Success -> {
                                // The row is dropped from local state; no new load is started.
                                conversations.value = conversations.value.filter { it.id != target.id }
                                inboxFeedbackIsError.value = false
                                inboxFeedback.value = "گفتگو حذف شد."
                            }
                            is RemoteResult.Error -> {
                                // A failed delete leaves the list unchanged and shows the returned
                                // message in the feedback line.
                                inboxFeedbackIsError.value = true
                                inboxFeedback.value = result.message
                            }
                        }
                    }
                }) { Text("حذف", color = ConversationDanger) }
            },
            dismissButton = { TextButton(onClick = { pendingDeleteConversation.value = null }) { Text("انصراف") } },
        )
    }
}
