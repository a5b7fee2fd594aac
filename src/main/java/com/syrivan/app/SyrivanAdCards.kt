package com.syrivan.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.design.SyrivanElevation
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.design.SyrivanSpacing
import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanDangerSoft
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary
import com.syrivan.app.ui.theme.SyrivanTextTertiary
import com.syrivan.app.ui.theme.SyrivanWarning
import com.syrivan.app.ui.theme.SyrivanWarningSoft
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Home feed row: the first image beside the title, price, place, time and the ad's badges. The
 * whole card calls onClick.
 */
@Composable
internal fun SyrivanHomeAdCard(
    modifier: Modifier = Modifier,
    ad: RemoteAd,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(SyrivanRadius.Large),
        color = SyrivanSurface,
        border = BorderStroke(1.dp, SyrivanBorder),
        shadowElevation = SyrivanElevation.Card,
    ) {
        Row(
            modifier = Modifier.padding(SyrivanSpacing.Sm),
            horizontalArrangement = Arrangement.spacedBy(SyrivanSpacing.Sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SyrivanRemoteImage(
                imagePath = ad.images.firstOrNull(),
                contentDescription = ad.title,
                modifier = Modifier
                    .size(104.dp)
                    .clip(RoundedCornerShape(SyrivanRadius.Medium)),
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xxs),
            ) {
                AdCardDetails(ad)
            }
        }
    }
}

/**
 * Category feed card: the first image across the top, the details below. The whole card calls
 * onClick.
 */
@Composable
internal fun SyrivanCategoryAdCard(
    ad: RemoteAd,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SyrivanSpacing.Md, vertical = SyrivanSpacing.Xs),
        shape = RoundedCornerShape(SyrivanRadius.Large),
        color = SyrivanSurface,
        border = BorderStroke(1.dp, SyrivanBorder),
        shadowElevation = SyrivanElevation.Card,
    ) {
        Column {
            Box {
                SyrivanRemoteImage(
                    imagePath = ad.images.firstOrNull(),
                    contentDescription = ad.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f),
                )
                if (ad.images.size > 1) {
                    Text(
                        text = "${ad.images.size} عکس",
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(SyrivanSpacing.Xs)
                            .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(SyrivanRadius.Pill))
                            .padding(horizontal = SyrivanSpacing.Xs, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            Column(
                modifier = Modifier.padding(SyrivanSpacing.Sm),
                verticalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xxs),
            ) {
                AdCardDetails(ad)
            }
        }
    }
}

@Composable
private fun AdCardDetails(ad: RemoteAd) {
    if (ad.isUrgent || ad.isVipSeller || ad.isBumped) {
        Row(horizontalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xxs)) {
            if (ad.isUrgent) AdCardBadge("فوری", SyrivanDanger, SyrivanDangerSoft)
            if (ad.isVipSeller) AdCardBadge("فروشنده VIP", SyrivanWarning, SyrivanWarningSoft)
            if (ad.isBumped) AdCardBadge("نردبان", SyrivanBlue, SyrivanBlueSoft)
        }
    }
    Text(
        text = ad.title,
        color = SyrivanText,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
    Text(
        text = ad.category,
        color = SyrivanTextTertiary,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
    Text(
        text = adCardPrice(ad.price),
        color = SyrivanBlue,
        fontSize = 14.sp,
        fontWeight = FontWeight.Black,
        maxLines = 1,
    )
    Text(
        text = listOf(adCardPlace(ad), adCardTime(ad))
            .filter { it.isNotBlank() }
            .joinToString(" • "),
        color = SyrivanTextSecondary,
        fontSize = 11.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun AdCardBadge(text: String, color: Color, background: Color) {
    Surface(
        shape = RoundedCornerShape(SyrivanRadius.Pill),
        color = background,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = SyrivanSpacing.Xs, vertical = 2.dp),
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * A price made of digits is grouped by thousands and given its unit; any other text (such as
 * "توافقی") is shown as it is.
 */
internal fun adCardPrice(price: String): String {
    val amount = price.trim().replace(",", "").toLongOrNull() ?: return price
    return "%,d تومان".format(Locale.US, amount)
}

private fun adCardPlace(ad: RemoteAd): String =
    listOfNotNull(ad.city.takeIf { it.isNotBlank() }, ad.district?.takeIf { it.isNotBlank() })
        .joinToString("، ")

/**
 * How long ago the ad was bumped (else published, else created), from its UTC ISO timestamp. An
 * unreadable time gives an empty text.
 */
private fun adCardTime(ad: RemoteAd): String {
    val value = ad.bumpedAt ?: ad.publishedAt ?: ad.createdAt
    if (value.isNullOrBlank()) return ""
    val time = runCatching {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(value.take(19))
    }.getOrNull() ?: return ""
    val minutes = ((System.currentTimeMillis() - time.time) / 60_000L).coerceAtLeast(0L)
    return when {
        minutes < 1 -> "لحظاتی پیش"
        minutes < 60 -> "$minutes دقیقه پیش"
        minutes < 24 * 60 -> "${minutes / 60} ساعت پیش"
        minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)} روز پیش"
        minutes < 365 * 24 * 60 -> "${minutes / (30 * 24 * 60)} ماه پیش"
        else -> "${minutes / (365 * 24 * 60)} سال پیش"
    }
}
