/*
 * Holds flags for chat availability, blocking, ad pin and hide, and the other user's presence;
 * every field has a default.
 */
package com.syrivan.app.data.model

data class ChatConversationStatus(
    val chatEnabled: Boolean = true,
    val chatDisabledMessage: String? = null,
    val endedAt: String? = null,
    val endedById: String? = null,
    val blockedByMe: Boolean = false,
    val blockedByOther: Boolean = false,
    val adPinnedByMe: Boolean = false,
    val adHiddenByMe: Boolean = false,
    val otherUserOnline: Boolean? = null,
    val otherUserLastSeenAt: String? = null
) {
    /**
     * True only when endedAt has non-whitespace text; null, "" or "  " give false.
     */
    val chatEnded: Boolean
        get() = endedAt.isNullOrBlank().not()
}
