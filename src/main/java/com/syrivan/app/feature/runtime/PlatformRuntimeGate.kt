/*
 * Polls a server endpoint every ten seconds for platform runtime settings and decides what the
 * wrapped app content shows. requestRuntime fetches the JSON and flattens it into a RuntimeState
 * on an IO thread. PlatformRuntimeGate keeps the latest successful state in Compose state and
 * picks one of three results: a maintenance page, a forced-update page, or the content with
 * announcement and warning cards overlaid at the top. A failed poll keeps the last good state and
 * only raises an error flag, and both full-page screens offer a retry that restarts polling at
 * once.
 */
package com.syrivan.app.feature.runtime

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONObject

private val SyrivanDark = Color(0xFF0F172A)
private val PageBackground = Color(0xFFF8FAFC)
private val WarningBackground = Color(0xFFFFF7E6)
private val WarningText = Color(0xFF92400E)

/**
 * Flattened snapshot of the response's app and runtime objects; requestRuntime trims every string
 * and fills a default for each missing field.
 */
private data class RuntimeState(
    val appName: String,
    val version: String,
    val downloadUrl: String,
    val forceUpdate: Boolean,
    val maintenance: Boolean,
    val maintenanceMessage: String,
    val chatEnabled: Boolean,
    val chatDisabledMessage: String,
    val phoneVisible: Boolean,
    val phoneDisabledMessage: String,
    val announcementEnabled: Boolean,
    val announcementText: String,
    val announcementDismissible: Boolean,
    val announcementRevision: String,
)

/**
 * runCatching turns network errors, JSON parse errors and failed check calls into Result.failure,
 * so the polling loop never sees an exception from here.
 */
private fun requestRuntime(): Result<RuntimeState> = runCatching {
    // The current time as a query parameter makes each request URL differ from the last, so an
    // HTTP cache cannot answer with an earlier body.
    val response = SyrivanHttpClient.get("/api/platform/runtime?t=${System.currentTimeMillis()}")
    // Any status outside 2xx fails with the code in the message, e.g. a 503 gives "Runtime HTTP
    // 503".
    check(response.code in 200..299) { "Runtime HTTP ${response.code}" }
    val json = JSONObject(response.body)
    // The body must also carry success true; a missing flag counts as false, and the server's
    // message becomes the failure text.
    check(json.optBoolean("success", false)) { json.optString("message", "Runtime failed") }
    // Missing objects become empty JSONObjects, so every field below falls back to its default: no
    // maintenance, no forced update, chat and phone shown, announcement off.
    val app = json.optJSONObject("app") ?: JSONObject()
    val runtime = json.optJSONObject("runtime") ?: JSONObject()
    // Arguments are positional and must stay in the same order as the RuntimeState constructor.
    RuntimeState(
        app.optString("appName", "تاویکسو"),
        app.optString("version", "").trim(),
        app.optString("downloadUrl", "").trim(),
        app.optBoolean("forceUpdate", false),
        app.optBoolean("maintenance", false),
        app.optString("maintenanceMessage", "").trim(),
        runtime.optBoolean("chatEnabled", true),
        runtime.optString("chatDisabledMessage", "").trim(),
        runtime.optBoolean("phoneVisible", true),
        runtime.optString("phoneDisabledMessage", "").trim(),
        runtime.optBoolean("announcementEnabled", false),
        runtime.optString("announcementText", "").trim(),
        runtime.optBoolean("announcementDismissible", true),
        runtime.optString("announcementRevision", "").trim(),
    )
}

/**
 * Returns the installed versionName, or an empty string when the lookup throws or the name is
 * null.
 */
private fun installedVersion(context: Context): String = try {
    context.packageManager.getPackageInfo(context.packageName, 0).versionName
} catch (e: Exception) {
    ""
} ?: ""

/**
 * Wraps the app content and replaces or decorates it according to the latest runtime settings from
 * the server.
 */
@Composable
fun PlatformRuntimeGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Null until the first successful poll and never set back to null, so a later failure keeps
    // the last known settings on screen.
    var runtime by remember { mutableStateOf<RuntimeState?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorShown by remember { mutableStateOf(false) }
    // Key for the LaunchedEffect below; incrementing it cancels the running loop and starts a new
    // one that fetches at once instead of waiting out the delay.
    var retry by remember { mutableIntStateOf(0) }
    // Held only by remember, so a dismissed announcement can come back once this composable leaves
    // composition and is created again.
    var dismissedRevision by remember { mutableStateOf("") }

    // The loop runs until the effect is cancelled by a new retry key or by leaving composition;
    // delay is where that cancellation takes hold.
    LaunchedEffect(retry) {
        while (isActive) {
            // The blocking request runs on the IO dispatcher, and the state writes that follow run
            // back on the effect's own dispatcher.
            val result = withContext(Dispatchers.IO) { requestRuntime() }
            result.onSuccess {
                runtime = it
                errorShown = false
            }.onFailure {
                errorShown = true
            }
            loading = false
            // The ten seconds are counted after each request finishes, so the real interval is the
            // request time plus ten seconds.
            delay(10_000)
        }
    }

    val retryNow = { retry += 1 }
    when {
        // Maintenance is tested first, so it wins over a forced update when both flags are set.
        runtime?.maintenance == true -> MaintenancePage(
            runtime?.appName?.ifBlank { "تاویکسو" } ?: "تاویکسو",
            runtime?.maintenanceMessage?.ifBlank { "تاویکسو موقتا در حال بروزرسانی و نگهداری است." } ?: "تاویکسو موقتا در حال بروزرسانی و نگهداری است.",
            retryNow,
        )
        // Plain string comparison: any difference triggers the page, so "1.2" against "1.2.0"
        // counts as different, as does a server version older than the installed one. A blank
        // server version never triggers it.
        runtime?.forceUpdate == true && runtime?.version?.isNotBlank() == true &&
            runtime?.version != installedVersion(context) -> ForceUpdatePage(
            runtime?.appName?.ifBlank { "تاویکسو" } ?: "تاویکسو",
            installedVersion(context),
            runtime?.version.orEmpty(),
            runtime?.downloadUrl.orEmpty(),
            retryNow,
        )
        else -> {
            // The revision is the key when present; otherwise the hash of the text is used, so
            // editing the text without a revision gives a new key and shows the card again.
            val announcementKey = runtime?.announcementRevision?.takeIf { it.isNotBlank() }
                ?: runtime?.announcementText?.hashCode()?.toString()
            Box(Modifier.fillMaxSize().background(PageBackground)) {
                // Content is drawn first and the Column after it, so the cards lie over the top of
                // the content.
                content()
                Column(
                    Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    // A dismissed announcement stays hidden until its key changes.
                    if (runtime?.announcementEnabled == true && runtime?.announcementText?.isNotBlank() == true && announcementKey != dismissedRevision) {
                        // Dismissing stores the current key; orEmpty only covers a null key, which
                        // cannot happen while the card is shown because runtime is non-null here.
                        AnnouncementCard(
                            runtime?.announcementText.orEmpty(),
                            runtime?.announcementDismissible == true,
                        ) { dismissedRevision = announcementKey.orEmpty() }
                    }
                    // The runtime null check keeps this warning hidden before the first success,
                    // since a null chatEnabled would also differ from true.
                    if (runtime != null && runtime?.chatEnabled != true) WarningCard("گفتگو موقتا غیرفعال است", runtime?.chatDisabledMessage?.ifBlank { "گفتگو موقتا توسط مدیریت تاویکسو غیرفعال شده است." } ?: "گفتگو موقتا توسط مدیریت تاویکسو غیرفعال شده است.")
                    if (runtime != null && runtime?.phoneVisible != true) WarningCard("نمایش شماره تماس غیرفعال است", runtime?.phoneDisabledMessage?.ifBlank { "نمایش شماره تماس موقتا توسط مدیریت تاویکسو غیرفعال شده است." } ?: "نمایش شماره تماس موقتا توسط مدیریت تاویکسو غیرفعال شده است.")
                    // Shown only while no poll has ever succeeded; after one success, later
                    // failures leave the last state on screen without this card.
                    if (errorShown && runtime == null) WarningCard("ارتباط با مرکز کنترل برقرار نشد", "برنامه دوباره بهصورت خودکار وضعیت را بررسی میکند.")
                }
            }
        }
    }
}

@Composable private fun LoadingPage() = Surface(Modifier.fillMaxSize(), color = PageBackground) {}

/**
 * Replaces the content entirely; the screen goes away only when a poll returns maintenance false,
 * and the button just restarts polling at once.
 */
@Composable
private fun MaintenancePage(appName: String, message: String, onRetry: () -> Unit) = Surface(Modifier.fillMaxSize(), color = PageBackground) {
    Box(Modifier.fillMaxSize().padding(30.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Surface(shape = RoundedCornerShape(28.dp), color = SyrivanDark) {
                Icon(Icons.Rounded.Build, contentDescription = null, modifier = Modifier.padding(24.dp).size(40.dp), tint = Color.White)
            }
            Spacer(Modifier.height(25.dp))
            Text("$appName در حال بروزرسانی است", color = SyrivanDark, fontSize = 25.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(message, color = Color(0xFF64748B), fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 26.sp)
            Spacer(Modifier.height(28.dp))
            Button(onRetry) { Text("بررسی مجدد و ورود") }
        }
    }
}

@Composable
private fun ForceUpdatePage(appName: String, installedVersion: String, newVersion: String, downloadUrl: String, onRetry: () -> Unit) {
    val context = LocalContext.current
    Surface(Modifier.fillMaxSize(), color = PageBackground) {
        Box(Modifier.fillMaxSize().padding(30.dp), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("نسخه جدید $appName آماده است", color = SyrivanDark, fontSize = 25.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                Text("نسخه نصبشده: ${installedVersion.ifBlank { "-" }}\nنسخه جدید: $newVersion", color = Color(0xFF64748B), textAlign = TextAlign.Center)
                Spacer(Modifier.height(26.dp))
                // Only an http or https prefix enables the button; a blank or other value disables
                // it and shows the note below.
                val safeDownload = downloadUrl.startsWith("https://") || downloadUrl.startsWith("http://")
                // ACTION_VIEW hands the URL to whichever installed app handles it, usually a
                // browser.
                Button(onClick = { if (safeDownload) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }, enabled = safeDownload) { Text("دانلود نسخه جدید") }
                if (!safeDownload) { Spacer(Modifier.height(10.dp)); Text("لینک دانلود نسخه جدید هنوز در پنل مدیریت ثبت نشده است.", color = WarningText, fontSize = 12.sp, textAlign = TextAlign.Center) }
                // Restarts polling, so the page goes away once the server stops asking for this
                // update or the versions match.
                TextButton(onClick = onRetry) { Text("بررسی دوباره") }
            }
        }
    }
}

/**
 * Title always shows; the message line and its spacer are left out when the message is blank.
 */
@Composable
private fun WarningCard(title: String, message: String) = Surface(Modifier.fillMaxWidth().padding(bottom = 6.dp), shape = RoundedCornerShape(15.dp), color = WarningBackground) {
    Column(Modifier.padding(13.dp)) {
        Text(title, color = WarningText, fontSize = 13.sp, fontWeight = FontWeight.Black)
        if (message.isNotBlank()) { Spacer(Modifier.height(3.dp)); Text(message, color = WarningText, fontSize = 12.sp, lineHeight = 19.sp) }
    }
}

@Composable
private fun AnnouncementCard(text: String, dismissible: Boolean, onDismiss: () -> Unit) = Surface(Modifier.fillMaxWidth().padding(bottom = 6.dp), shape = RoundedCornerShape(15.dp), color = SyrivanBlueSoft) {
    Row(Modifier.padding(horizontal = 13.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the text take the remaining width, so the close button keeps its own size
        // at the end of the row.
        Text(text, Modifier.weight(1f).padding(vertical = 7.dp), color = SyrivanBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 19.sp)
        // Without the dismissible flag the announcement stays for as long as the server sends it.
        if (dismissible) TextButton(onClick = onDismiss) { Text("بستن", color = SyrivanBlue, fontSize = 12.sp) }
    }
}
