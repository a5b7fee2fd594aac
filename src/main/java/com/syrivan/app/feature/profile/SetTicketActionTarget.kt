/*
 * A callable that, on each invoke, stores its captured ticket as the current ticket action target.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

internal class SetTicketActionTarget(
    private val ticket: SupportTicketUi,
    private val ticketActionTarget: MutableState<SupportTicketUi?>,
) : () -> Unit {
    override fun invoke() {
        ticketActionTarget.value = ticket
    }
}
