/*
 * Renders one of the user's ads as a card whose content is driven by the upper-cased status
 * string. That string picks the badge colours and decides whether the rejection note, the
 * promotion row and each action button appear. Promotion buttons read plan prices and VIP credits
 * from the optional finance object and report only the kind back through onPayment, leaving the
 * purchase to the caller. The caller owns busyKey, and the card only compares it with the ad id.
 * Numbers are formatted with Locale.US, so grouping uses commas and ASCII digits whatever the
 * device locale.
 */
package com.syrivan.app.feature.myads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import com.syrivan.app.ui.theme.SyrivanDangerSoft
import com.syrivan.app.ui.theme.SyrivanSuccess
import com.syrivan.app.ui.theme.SyrivanSuccessSoft
import com.syrivan.app.ui.theme.SyrivanSurfaceSoft
import com.syrivan.app.ui.theme.SyrivanWarning
import com.syrivan.app.ui.theme.SyrivanWarningSoft

import java.util.Locale

/**
 * One of the user's ads: image, title, price, status (with the rejection reason), its urgent and
 * ladder state, the promotion buttons (plan price or VIP credit from finance) and the actions its
 * status allows. The whole card calls onClick; onPayment gets the promotion kind (URGENT, LADDER).
 * While busyKey belongs to this ad ("adId:kind") its promotion buttons are disabled.
 */
@Composable
internal fun MonetizedAdCard(
    ad: RemoteAd,
    finance: AccountFinance?,
    busyKey: String?,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onMarkSold: () -> Unit,
    onDelete: () -> Unit,
    onPayment: (String) -> Unit,
) {
    // orEmpty and uppercase normalise the status once, so a null status becomes "" and shows the
    // unknown badge; every later check compares against this value.
    val status = ad.status.orEmpty().uppercase()
    // The trailing colon keeps ids that share a prefix apart: for ad 12, busyKey "12:LADDER" makes
    // the ad busy but "123:URGENT" does not, and a null busyKey is never busy.
    val busy = busyKey?.startsWith("${ad.id}:") == true

    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Border),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The first image is the cover, and an ad with no images passes null.
                SyrivanRemoteImage(
                    imagePath = ad.images.firstOrNull(),
                    contentDescription = ad.title,
                    modifier = Modifier
                        .size(84.dp)
                        .clip(RoundedCornerShape(14.dp)),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = ad.title,
                        color = TextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = myAdPrice(ad.price),
                        color = Blue,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 1,
                    )
                    // myAdStatus returns label, text colour and background in one call, so the
                    // badge colours stay paired with their label.
                    val (statusText, statusColor, statusBackground) = myAdStatus(status)
                    MyAdBadge(statusText, statusColor, statusBackground)
                }
            }

            // As on the edit screen, the reason box needs both the REJECTED status and a non-blank
            // reason.
            if (status == "REJECTED" && !ad.rejectionReason.isNullOrBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = SyrivanDangerSoft,
                ) {
                    Text(
                        text = "دلیل رد: ${ad.rejectionReason}",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        color = Danger,
                        fontSize = 11.sp,
                    )
                }
            }

            // Urgent and ladder state of the ad, with the time each one holds until or happened.
            if (ad.isUrgent || ad.isBumped) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (ad.isUrgent) {
                        MyAdBadge(
                            text = ad.urgentUntil?.take(10)?.let { "فوری تا $it" } ?: "فوری فعال",
                            color = Danger,
                            background = SyrivanDangerSoft,
                        )
                    }
                    // The ladder time gets the same treatment: bumpedAt is cut to ten characters,
                    // or a plain label is shown when it is null.
                    if (ad.isBumped) {
                        MyAdBadge(
                            text = ad.bumpedAt?.take(10)?.let { "نردبان شده در $it" } ?: "نردبان شده",
                            color = Blue,
                            background = SyrivanBlueSoft,
                        )
                    }
                }
            } else if (status == "APPROVED") {
                // Only an approved ad with neither promotion gets this hint; other statuses
                // without promotions show nothing here.
                Text(
                    text = "این آگهی فوری یا نردبان نشده است.",
                    color = TextSecondary,
                    fontSize = 10.sp,
                )
            }

            // The server promotes only published ads and ads waiting for review.
            if (status == "APPROVED" || status == "PENDING_REVIEW") {
                // Both kinds share the same busy flag, so buying one kind disables the other kind
                // for this ad too.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PromotionButton("URGENT", "فوری", ad, finance, busyKey, busy, onPayment)
                    PromotionButton("LADDER", "نردبان", ad, finance, busyKey, busy, onPayment)
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rejected ads get fix-and-resubmit plus delete, and approved ads get edit, sold
                // and delete. Every other status, including pending, sold, expired and unknown,
                // gets only edit and delete. Each button takes an equal share of the row.
                when (status) {
                    "REJECTED" -> {
                        Button(
                            onClick = onEdit,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.fixAndResubmitButtonContent,
                        )
                        OutlinedButton(
                            onClick = onDelete,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.rejectedDeleteButtonContent,
                        )
                    }
                    "APPROVED" -> {
                        OutlinedButton(
                            onClick = onEdit,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.editAdButtonContent,
                        )
                        OutlinedButton(
                            onClick = onMarkSold,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.markSoldButtonContent,
                        )
                        OutlinedButton(
                            onClick = onDelete,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.approvedDeleteButtonContent,
                        )
                    }
                    else -> {
                        OutlinedButton(
                            onClick = onEdit,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.editButtonContent,
                        )
                        OutlinedButton(
                            onClick = onDelete,
                            modifier = Modifier.weight(1f),
                            content = MyAdsScreenComposableSingletons.deleteButtonContent,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One promotion: its label with the plan price, or the VIP credits left for it. A spinner shows
 * while this kind of this ad is being bought.
 */
@Composable
private fun RowScope.PromotionButton(
    kind: String,
    label: String,
    ad: RemoteAd,
    finance: AccountFinance?,
    busyKey: String?,
    busy: Boolean,
    onPayment: (String) -> Unit,
) {
    // The plan is matched to the kind regardless of case, so a "ladder" plan still fits LADDER.
    // With no finance or no match there is no plan.
    val plan = finance?.promotionPlans?.firstOrNull { it.type.equals(kind, ignoreCase = true) }
    // Credits count only while VIP is active. URGENT reads urgent credits and any other kind reads
    // bump credits, so LADDER uses bumpCredits.
    val credits = when {
        finance == null || !finance.vip.active -> 0
        kind == "URGENT" -> finance.vip.urgentCredits
        else -> finance.vip.bumpCredits
    }
    // Credits win over the price. With 2 credits the detail shows the VIP credit count even if a
    // plan exists, and with 0 credits and a plan priced 150000 it shows 150,000 with the unit.
    // With neither, the label stands alone.
    val detail = when {
        credits > 0 -> "اعتبار VIP: $credits"
        plan != null -> "%,d تومان".format(Locale.US, plan.price)
        else -> null
    }
    Button(
        onClick = { onPayment(kind) },
        modifier = Modifier.weight(1f),
        enabled = !busy,
        colors = ButtonDefaults.buttonColors(containerColor = if (kind == "URGENT") Danger else Blue),
    ) {
        // The spinner needs the exact key: with "12:URGENT" only the urgent button spins, while
        // the ladder one is merely disabled.
        if (busyKey == "${ad.id}:$kind") {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(
                text = listOfNotNull(label, detail).joinToString(" • "),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun MyAdBadge(text: String, color: Color, background: Color) {
    // A 100 dp corner radius is larger than half of these small badges' height, so the shape
    // renders as a full pill.
    Surface(
        shape = RoundedCornerShape(100.dp),
        color = background,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Status label with its text and background colours. */
private fun myAdStatus(status: String): Triple<String, Color, Color> = when (status) {
    "APPROVED" -> Triple("منتشر شده", SyrivanSuccess, SyrivanSuccessSoft)
    "PENDING_REVIEW" -> Triple("در انتظار بررسی", SyrivanWarning, SyrivanWarningSoft)
    "REJECTED" -> Triple("رد شده", Danger, SyrivanDangerSoft)
    "SOLD" -> Triple("فروخته شد", TextSecondary, SyrivanSurfaceSoft)
    "EXPIRED" -> Triple("منقضی شده", TextSecondary, SyrivanSurfaceSoft)
    "" -> Triple("نامشخص", TextSecondary, SyrivanSurfaceSoft)
    else -> Triple(status, TextSecondary, SyrivanSurfaceSoft)
}

/** A price of digits is grouped by thousands with its unit; a blank one reads as negotiable. */
private fun myAdPrice(price: String): String {
    // A blank price, including one of whitespace only, shows as negotiable, matching the edit
    // screen's negotiable default.
    if (price.isBlank()) return "توافقی"
    // Commas are stripped before parsing, so " 1,500000 " becomes 1500000 and prints as 1,500,000
    // with the unit. Text that is not a whole number, or is too large for a Long, is shown as
    // stored.
    val amount = price.trim().replace(",", "").toLongOrNull() ?: return price
    return "%,d تومان".format(Locale.US, amount)
}
