/*
 * Renders one payment item from a fixed list as a full-width, rounded, bordered card, with the
 * inner layout handed to PaymentItemDetails.
 */
package com.syrivan.app.feature.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syrivan.app.data.remote.AccountPaymentItem

internal class FinanceItemContent(private val items: List<AccountPaymentItem>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The lazy list must be sized to items.size, since any index outside that range throws
        // IndexOutOfBoundsException here.
        val item = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = ASurface,
            border = BorderStroke(1.dp, ABorder)
        ) {
            PaymentItemDetails(item)
        }
    }
}
