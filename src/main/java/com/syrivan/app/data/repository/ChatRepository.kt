/*
 * Chat operations for the app: opening a conversation for an ad, listing conversations and
 * messages, and sending text or media messages. It also uploads attachments, reads and changes
 * conversation state, deletes conversations, reports messages and fetches unread counts. Each
 * function takes the session token as a parameter, so the object holds no login state of its own.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.data.remote.SyrivanChatApi

/**
 * Every call is passed straight to SyrivanChatApi. Nothing here retries, caches, validates or
 * switches threads.
 */
object ChatRepository {
    fun startConversation(adId: String, token: String) =
        SyrivanChatApi.startConversation(adId, token)

    fun getConversations(token: String) =
        SyrivanChatApi.getConversations(token)

    fun getMessages(conversationId: String, token: String) =
        SyrivanChatApi.getMessages(conversationId, token)

    /**
     * type defaults to "TEXT" with every media field null. The media fields are forwarded whatever
     * type is, so nothing here ties them to a non-text type.
     */
    fun sendMessage(
        conversationId: String,
        text: String,
        token: String,
        type: String = "TEXT",
        mediaUrl: String? = null,
        fileName: String? = null,
        voiceDuration: Int? = null
    ) = SyrivanChatApi.sendMessage(conversationId, text, token, type, mediaUrl, fileName, voiceDuration)

    /**
     * uploadChatImage and uploadChatMedia share one signature, and the endpoint and handling
     * behind each are decided by SyrivanChatApi alone.
     */
    fun uploadChatImage(
        conversationId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ) = SyrivanChatApi.uploadChatImage(conversationId, fileBytes, fileName, mimeType, token)

    fun uploadChatMedia(
        conversationId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ) = SyrivanChatApi.uploadChatMedia(conversationId, fileBytes, fileName, mimeType, token)

    fun getConversationStatus(conversationId: String, token: String) =
        SyrivanChatApi.getConversationStatus(conversationId, token)

    /**
     * action is a free-form string passed through unchecked, so the values it accepts are set by
     * SyrivanChatApi.
     */
    fun manageConversation(conversationId: String, action: String, token: String) =
        SyrivanChatApi.manageConversation(conversationId, action, token)

    fun deleteConversation(conversationId: String, token: String) =
        SyrivanChatApi.deleteConversation(conversationId, token)

    fun reportMessage(messageId: String, reason: String, token: String) =
        SyrivanChatApi.reportMessage(messageId, reason, token)

    /**
     * Takes only the session token and no conversation id, so at this layer all unread counts come
     * from one call rather than one call per conversation.
     */
    fun getUnreadCounts(token: String) =
        SyrivanChatApi.getUnreadCounts(token)
}
