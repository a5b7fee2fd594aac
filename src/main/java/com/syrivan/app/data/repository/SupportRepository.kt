/*
 * Gives the support screens one place to list tickets, open one with its messages, create a
 * ticket, reply to it and close it, and each call returns a RemoteResult.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanSupportApi
import com.syrivan.app.feature.profile.SupportMessageUi
import com.syrivan.app.feature.profile.SupportTicketUi

/**
 * Thin pass-through: each call hands the token to SyrivanSupportApi unchanged and returns its
 * result.
 */
internal object SupportRepository {
    fun getTickets(token: String): RemoteResult<List<SupportTicketUi>> =
        SyrivanSupportApi.getTickets(token)

    /**
     * The Pair carries the ticket first and its messages second, in the form that
     * SyrivanSupportApi.getTicket returns them.
     */
    fun getTicket(id: String, token: String): RemoteResult<Pair<SupportTicketUi, List<SupportMessageUi>>> =
        SyrivanSupportApi.getTicket(id, token)

    fun createTicket(subject: String, category: String, message: String, token: String): RemoteResult<SupportTicketUi> =
        SyrivanSupportApi.createTicket(subject, category, message, token)

    fun sendReply(ticketId: String, body: String, token: String): RemoteResult<SupportMessageUi> =
        SyrivanSupportApi.sendReply(ticketId, body, token)

    fun closeTicket(ticketId: String, token: String): RemoteResult<SupportTicketUi> =
        SyrivanSupportApi.closeTicket(ticketId, token)
}
