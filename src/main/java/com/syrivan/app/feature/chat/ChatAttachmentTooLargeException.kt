/*
 * Plain exception with no message or cause, identified by its type alone.
 */
package com.syrivan.app.feature.chat

internal class ChatAttachmentTooLargeException : Exception()
