package com.syrivan.app.feature.chat

/**
 * Gives every item a null content type, whatever the argument.
 */
private val ConversationItemNullContentType = { _: Any? -> null }
