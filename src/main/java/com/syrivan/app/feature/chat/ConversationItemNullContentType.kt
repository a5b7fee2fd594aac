/*
 * A lambda that ignores its argument and always returns null.
 */
package com.syrivan.app.feature.chat

internal val ConversationItemNullContentType = { _: Any? -> null }
