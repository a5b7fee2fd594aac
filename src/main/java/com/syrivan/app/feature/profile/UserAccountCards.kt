/*
 * Compose building blocks for the account screens: a recently viewed ad card, one payment history
 * entry, an empty-list card and a titled info block. RecentAdCard, EmptyCard and InfoBlock share
 * one card look: a full-width Surface with 18dp corners, ASurface fill and a 1dp ABorder line.
 * PaymentItemDetails is a bare padded Column. Raw server strings pass through two private
 * formatters, accountPrice for ad prices and paymentTypeLabel for payment types. Each formatter
 * returns its input unchanged when it cannot interpret it.
 */
package com.syrivan.app.feature.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountPaymentItem
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.theme.SyrivanSuccess
import com.syrivan.app.ui.theme.SyrivanWarning

import java.util.Locale

/**
 * A recently viewed ad: its first image beside title, price and place. The whole card calls
 * onClick.
 */
@Composable
internal fun RecentAdCard(ad: RemoteAd, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = ASurface,
        border = BorderStroke(1.dp, ABorder)
    ) {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An ad with an empty image list passes a null path here.
            SyrivanRemoteImage(
                imagePath = ad.images.firstOrNull(),
                contentDescription = ad.title,
                modifier = Modifier
                    .size(74.dp)
                    .clip(RoundedCornerShape(14.dp))
            )
            // weight(1f) gives the text column whatever width is left after the 74dp image and the
            // 12dp gap, so a long title ellipsizes inside the card.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(ad.title, color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(accountPrice(ad.price), color = APrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 1)
                // A blank city and a null or blank district are dropped before joining with the
                // Arabic comma. City A with district B gives "A، B", city A alone gives "A", and
                // both missing give an empty line.
                Text(
                    listOfNotNull(ad.city.takeIf { it.isNotBlank() }, ad.district?.takeIf { it.isNotBlank() }).joinToString("، "),
                    color = ASecondary,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * One payment of the history: what it paid for, amount, status, the ad it concerns, method and
 * time, and the transaction id when there is one.
 */
@Composable
internal fun PaymentItemDetails(item: AccountPaymentItem) {
    // uppercase() makes the match case-insensitive, so "paid" and "Completed" both count as
    // success. An unlisted status such as "REFUNDED" is shown as its raw text in ASecondary.
    val (statusText, statusColor) = when (item.status.uppercase()) {
        "SUCCESS", "PAID", "COMPLETED" -> "موفق" to SyrivanSuccess
        "PENDING" -> "در انتظار پرداخت" to SyrivanWarning
        "FAILED", "UNPAID", "CANCELED", "CANCELLED" -> "ناموفق" to ADanger
        else -> item.status to ASecondary
    }
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) pushes the amount to the row's far end, whatever the label's length.
            Text(paymentTypeLabel(item.type), color = AText, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Locale.US fixes ASCII digits and comma grouping on any device locale, so an amount
            // of 1500000 shows as "1,500,000" followed by the unit.
            Text("${"%,d".format(Locale.US, item.amount)} تومان", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
        Text(statusText, color = statusColor, fontWeight = FontWeight.Bold, fontSize = 11.sp)
        // The ad line appears only when adTitle is non-null and not blank.
        item.adTitle?.takeIf { it.isNotBlank() }?.let {
            Text("آگهی: $it", color = AText, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Only the part of createdAt before "T" is kept, which drops the time of an ISO timestamp;
        // a value with no "T" stays whole. Blank parts are filtered out first, so an empty
        // provider leaves no stray bullet.
        Text(
            listOf(item.provider, item.createdAt.substringBefore("T")).filter { it.isNotBlank() }.joinToString(" • "),
            color = ASecondary,
            fontSize = 10.sp
        )
        // The tracking line appears only when transactionId is non-null and not blank.
        item.transactionId?.takeIf { it.isNotBlank() }?.let {
            Text("کد پیگیری: $it", color = ASecondary, fontSize = 10.sp)
        }
    }
}

/**
 * A bordered card holding one centred line, for an empty list.
 */
@Composable
internal fun EmptyCard(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = ASurface,
        border = BorderStroke(1.dp, ABorder)
    ) {
        Text(
            text = text,
            color = ASecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(24.dp)
        )
    }
}

/**
 * A titled block of fixed text with its icon, for the legal, security, support and About sections.
 */
@Composable
internal fun InfoBlock(title: String, body: String, icon: ImageVector) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = ASurface,
        border = BorderStroke(1.dp, ABorder)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Surface(shape = RoundedCornerShape(12.dp), color = APrimarySoft) {
                    // The icon has no content description; the title beside it carries the
                    // meaning.
                    Icon(icon, null, tint = APrimary, modifier = Modifier.padding(7.dp).size(20.dp))
                }
                Text(title, color = AText, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }
            Text(body, color = ASecondary, fontSize = 12.sp, lineHeight = 20.sp)
        }
    }
}

/**
 * A price made of digits is grouped by thousands and given its unit; any other text (such as
 * "توافقی") is shown as it is.
 */
private fun accountPrice(price: String): String {
    // Commas are removed before parsing, so "1,500,000" and " 1500000 " both become 1500000, shown
    // as "1,500,000" plus the unit. Text that still fails to parse, such as a word, is returned
    // exactly as given, untrimmed.
    val amount = price.trim().replace(",", "").toLongOrNull() ?: return price
    return "%,d تومان".format(Locale.US, amount)
}

/**
 * Maps a payment type code to its label, case-insensitively. "BUMP" and "LADDER" share one label,
 * and an unknown code is shown as it came.
 */
private fun paymentTypeLabel(type: String): String = when (type.uppercase()) {
    "VIP" -> "اشتراک VIP"
    "URGENT" -> "آگهی فوری"
    "BUMP", "LADDER" -> "نردبان آگهی"
    "WALLET_TOPUP" -> "شارژ کیف پول"
    "EXTRA_AD_PACK" -> "بسته آگهی اضافه"
    else -> type
}
