/*
 * Shows one ad in full. It starts from the ad passed in and draws at once, while separate effects
 * refetch the ad itself, the runtime contact settings, the favourite state and the seller's public
 * profile, and each result redraws the page when it arrives. All state lives in remembered holders
 * inside AdDetailScreen. The favourite and report holders are passed as MutableState objects to
 * toggleFavorite and submitDetailReport, so those helpers can write results straight back into the
 * screen. A full-screen image viewer and a report dialog are composed after the main column, and
 * only while their flags are set. Small private composables supply the repeated row, card and
 * notice layouts.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syrivan.app.adCardPrice
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.local.RecentAdHistory
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository
import com.syrivan.app.data.repository.SyrivanRuntimeState
import com.syrivan.app.loadSyrivanRuntime
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.design.SyrivanSpacing
import com.syrivan.app.ui.theme.SyrivanBackground
import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary
import com.syrivan.app.ui.theme.SyrivanWarning
import com.syrivan.app.ui.theme.SyrivanWarningSoft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fixed options offered as radio rows in the report dialog. The chosen string itself is stored
 * in reportReason and handed to submitDetailReport.
 */
private val reportReasons = listOf("کلاهبرداری", "اطلاعات نادرست", "آگهی تکراری", "محتوای نامناسب")

/**
 * An ad's page, opened over the tabs: it reloads the ad, shows its images, fields, seller and
 * contact options, records the view, and holds the favourite and the report dialog.
 */
@Composable
fun AdDetailScreen(
    initialAd: RemoteAd,
    snackbarHostState: SnackbarHostState,
    onBack: () -> Unit,
    onConversationStarted: (ChatConversation) -> Unit,
) {
    // Taken from the composition so RecentAdHistory.record can use it when the view is logged.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read again from SessionManager on each recomposition. When there is no session, orEmpty
    // still passes a non-null String to the calls below.
    val token = SessionManager.token().orEmpty()
    // Starts as the ad passed in so the page has content right away, and is replaced only when
    // fetchAdDetail succeeds.
    var ad by remember { mutableStateOf(initialAd) }
    // Stays null until loadSyrivanRuntime succeeds. The phone and chat checks below compare with
    // != false, so a null runtime does not hide either option.
    var runtime by remember { mutableStateOf<SyrivanRuntimeState?>(null) }
    // First value is shown as a text line under the seller name; the second is an active-ad count,
    // shown only when it is not null.
    var seller by remember { mutableStateOf<Pair<String, Int?>?>(null) }
    // May point past the end of the image list after the ad is reloaded, so every read goes
    // through imageIndex below instead.
    var selectedImage by remember { mutableIntStateOf(0) }
    var viewerOpen by remember { mutableStateOf(false) }
    var chatBusy by remember { mutableStateOf(false) }
    // favorite is the displayed state. favoriteLoaded becomes true only after a successful
    // loadFavorite. favoriteBusy blocks overlapping taps.
    val favorite = remember { mutableStateOf(false) }
    val favoriteLoaded = remember { mutableStateOf(false) }
    val favoriteBusy = remember { mutableStateOf(false) }
    // Any non-null value is shown once as a snackbar by the effect below, which then resets it to
    // null.
    val favoriteNotice = remember { mutableStateOf<String?>(null) }
    val reportOpen = remember { mutableStateOf(false) }
    val reportReason = remember { mutableStateOf("") }
    val reportDescription = remember { mutableStateOf("") }
    // reportNotice is the snackbar text after a report. reportError is shown inside the dialog,
    // and reportBusy locks the dialog while a report is sent.
    val reportNotice = remember { mutableStateOf("") }
    val reportError = remember { mutableStateOf("") }
    val reportBusy = remember { mutableStateOf(false) }

    // Fetches the user's favourite ids on the IO dispatcher and marks this ad as a favourite if
    // its id is in that list. On error it only posts a notice and leaves favoriteLoaded as it was,
    // so a failed first load keeps it false and the next heart tap loads again instead of
    // toggling.
    suspend fun loadFavorite() {
        when (val result = withContext(Dispatchers.IO) { fetchFavoriteIds(token) }) {
            is RemoteResult.Success -> {
                favorite.value = ad.id in result.data
                favoriteLoaded.value = true
            }
            is RemoteResult.Error -> favoriteNotice.value = result.message
        }
    }

    // Keyed on the ad id, so it runs once per ad and restarts when a different ad is passed in.
    // The view goes into local history only when a user is logged in. A failed refetch keeps the
    // ad passed in on screen and shows the error.
    LaunchedEffect(initialAd.id) {
        SessionManager.currentUser()?.let { RecentAdHistory.record(context, it.id, initialAd.id) }
        when (val result = withContext(Dispatchers.IO) { fetchAdDetail(initialAd) }) {
            is RemoteResult.Success -> ad = result.data
            is RemoteResult.Error -> snackbarHostState.showSnackbar(result.message)
        }
    }
    // A failed load is dropped silently, which leaves runtime null and lets the ad's own contact
    // flags decide.
    LaunchedEffect(initialAd.id) {
        runtime = (withContext(Dispatchers.IO) { loadSyrivanRuntime() } as? RemoteResult.Success)?.data
    }
    LaunchedEffect(initialAd.id) { loadFavorite() }
    // Keyed on ad.userId rather than on the ad id, so it runs again when the refreshed ad brings a
    // different seller id. A null id resets seller to null.
    LaunchedEffect(ad.userId) {
        seller = ad.userId?.let { withContext(Dispatchers.IO) { fetchSellerPublicProfile(it) } }
    }
    // Resetting to null changes the key, so the effect runs again and returns at once. Setting the
    // same message again while it is still shown does not change the key, so it is not shown
    // twice.
    LaunchedEffect(favoriteNotice.value) {
        val message = favoriteNotice.value ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        favoriteNotice.value = null
    }
    // Same pattern as the favourite notice, with a blank string meaning that nothing is waiting to
    // be shown.
    LaunchedEffect(reportNotice.value) {
        if (reportNotice.value.isBlank()) return@LaunchedEffect
        snackbarHostState.showSnackbar(reportNotice.value)
        reportNotice.value = ""
    }

    // Keeps the index inside the list. With 3 images and selectedImage at 5 it gives 2, and with
    // no images it gives 0, though the gallery is not drawn then.
    val imageIndex = selectedImage.coerceIn(0, (ad.images.size - 1).coerceAtLeast(0))
    Column(Modifier.fillMaxSize().background(SyrivanBackground)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(SyrivanSurface).padding(horizontal = SyrivanSpacing.Xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "بازگشت") }
            Text("جزئیات آگهی", Modifier.weight(1f), color = SyrivanText, fontWeight = FontWeight.Bold)
            // The busy flag is set before the coroutine starts, so a second tap during the request
            // returns at once.
            IconButton(onClick = {
                if (favoriteBusy.value) return@IconButton
                favoriteBusy.value = true
                scope.launch {
                    // After a lost connection the saved state is unknown: the tap checks it first.
                    if (!favoriteLoaded.value) {
                        // This branch clears favoriteBusy itself. The toggle branch passes
                        // favoriteBusy, with the other favourite holders, to toggleFavorite.
                        loadFavorite()
                        favoriteBusy.value = false
                    } else {
                        // Asks for the opposite of the state shown right now.
                        toggleFavorite(!favorite.value, ad.id, token, favorite, favoriteNotice, favoriteLoaded, favoriteBusy)
                    }
                }
            }) {
                // Icon, tint and content description all follow favorite.value, so they change
                // together once the state is written.
                Icon(
                    if (favorite.value) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    contentDescription = if (favorite.value) "حذف از نشان‌شده‌ها" else "نشان کردن",
                    tint = if (favorite.value) SyrivanDanger else SyrivanTextSecondary,
                )
            }
        }
        // weight(1f) gives the scrolling content all the height left below the top bar.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            if (ad.images.isNotEmpty()) {
                // The pointerInput key includes imageIndex and ad, so the gesture block restarts
                // with a new DetailGalleryDragHandler holding the current index. That handler
                // reports a new index through the callback, and a tap opens the full-screen
                // viewer.
                Box(
                    Modifier.fillMaxWidth().aspectRatio(4f / 3f)
                        .pointerInput(imageIndex, ad, DetailGalleryDragHandler(imageIndex, ad) { selectedImage = it })
                        .clickable { viewerOpen = true },
                ) {
                    SyrivanRemoteImage(ad.images[imageIndex], ad.title, Modifier.fillMaxSize())
                    // The counter appears only when there are at least two images and is 1-based:
                    // index 0 of 4 reads "1 / 4".
                    if (ad.images.size > 1) {
                        Text(
                            "${imageIndex + 1} / ${ad.images.size}",
                            Modifier.align(Alignment.BottomStart).padding(SyrivanSpacing.Xs)
                                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(SyrivanRadius.Pill))
                                .padding(horizontal = SyrivanSpacing.Xs, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 11.sp,
                        )
                    }
                }
            }
            Column(Modifier.padding(SyrivanSpacing.Md), verticalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xs)) {
                Text(ad.title, color = SyrivanText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(adCardPrice(ad.price), color = SyrivanBlue, fontSize = 16.sp, fontWeight = FontWeight.Black)
                DetailRow("دسته‌بندی", ad.category)
                // A blank district is dropped before joining, so the row shows the city alone. A
                // null city leaves only the district.
                DetailRow("شهر", listOfNotNull(ad.city, ad.district?.takeIf { it.isNotBlank() }).joinToString("، "))
                DetailRow("بازدید", ad.viewCount.toString())
                if (ad.description.isNotBlank()) Text(ad.description, color = SyrivanText, fontSize = 14.sp)
                DetailCard {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SyrivanSpacing.Sm)) {
                        SyrivanRemoteImage(ad.sellerAvatar, null, Modifier.size(44.dp).clip(CircleShape))
                        Column {
                            Text(ad.sellerName ?: "کاربر سیریوان", color = SyrivanText, fontWeight = FontWeight.Bold)
                            // This part appears only after fetchSellerPublicProfile has returned a
                            // non-null pair.
                            seller?.let { (membership, activeAds) ->
                                Text(membership, color = SyrivanTextSecondary, fontSize = 12.sp)
                                if (activeAds != null) Text("$activeAds آگهی فعال", color = SyrivanTextSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                }
                DetailCard {
                    // A local copy of the delegated state, so the null checks inside the lambdas
                    // below apply to one stable value.
                    val currentRuntime = runtime
                    // The phone shows when the runtime allows it or has not loaded, the ad allows
                    // it, and a number is present.
                    if (currentRuntime?.phoneVisible != false && ad.contactPhoneVisible && !ad.sellerPhone.isNullOrBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xs)) {
                            Icon(Icons.Rounded.Phone, contentDescription = null, tint = SyrivanBlue)
                            Text(ad.sellerPhone.orEmpty(), color = SyrivanText, fontWeight = FontWeight.Bold)
                        }
                    } else {
                        // The message is chosen in this order: the runtime's message, used only if
                        // the runtime itself hides phones and the message is not blank; then the
                        // ad's own message; then a fixed text. If the runtime allows phones but
                        // the ad hides them, the ad's message is used.
                        ContactNotice(
                            currentRuntime?.phoneDisabledMessage?.takeIf { currentRuntime.phoneVisible.not() && it.isNotBlank() }
                                ?: ad.contactPhoneDisabledMessage ?: "شماره تماس این آگهی نمایش داده نمی‌شود."
                        )
                    }
                    // Chat follows the same rule as the phone: the runtime setting (or no runtime
                    // at all) and the ad flag must both allow it.
                    if (currentRuntime?.chatEnabled != false && ad.contactChatEnabled) {
                        Button(
                            enabled = !chatBusy,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                chatBusy = true
                                scope.launch {
                                    // Runs on the IO dispatcher. chatBusy is cleared before the
                                    // result is handled, so the button is enabled again on both
                                    // success and error.
                                    val result = withContext(Dispatchers.IO) { ChatRepository.startConversation(ad.id, token) }
                                    chatBusy = false
                                    when (result) {
                                        is RemoteResult.Success -> onConversationStarted(result.data)
                                        is RemoteResult.Error -> snackbarHostState.showSnackbar(result.message)
                                    }
                                }
                            },
                        ) { Text(if (chatBusy) "در حال باز کردن گفتگو..." else "گفتگو با فروشنده") }
                    } else {
                        ContactNotice(
                            currentRuntime?.chatDisabledMessage?.takeIf { currentRuntime.chatEnabled.not() && it.isNotBlank() }
                                ?: ad.chatDisabledMessage ?: "گفتگو برای این آگهی فعال نیست."
                        )
                    }
                }
                // Clears the error from any earlier attempt each time the dialog opens.
                TextButton(onClick = { reportError.value = ""; reportOpen.value = true }) {
                    Text("گزارش این آگهی", color = SyrivanDanger)
                }
            }
        }
    }

    // scale and offsets are remembered inside this branch, so closing the viewer forgets them and
    // reopening starts at scale 1 with no offset.
    if (viewerOpen && ad.images.isNotEmpty()) {
        val scale = remember { mutableStateOf(1f) }
        val offsetX = remember { mutableStateOf(0f) }
        val offsetY = remember { mutableStateOf(0f) }
        // usePlatformDefaultWidth = false lets the dialog fill the whole screen width instead of
        // the default dialog width.
        Dialog(onDismissRequest = { viewerOpen = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // The gesture handler is restarted when the index or ad changes so it holds
                // current values. The tap handler is keyed on Unit and keeps the same state
                // holders. Zoom and pan are read inside the graphicsLayer block, so a change only
                // redraws the layer.
                SyrivanRemoteImage(
                    ad.images[imageIndex],
                    ad.title,
                    Modifier.fillMaxSize()
                        .pointerInput(imageIndex, ad, ImageGestureHandler(imageIndex, ad, { selectedImage = it }, scale, offsetX, offsetY))
                        .pointerInput(Unit, ImageTapHandler(scale, offsetX, offsetY))
                        .graphicsLayer {
                            scaleX = scale.value
                            scaleY = scale.value
                            translationX = offsetX.value
                            translationY = offsetY.value
                        },
                    contentScale = ContentScale.Fit,
                )
                IconButton(onClick = { viewerOpen = false }, modifier = Modifier.align(Alignment.TopStart)) {
                    Icon(Icons.Rounded.Close, contentDescription = "بستن", tint = Color.White)
                }
                // Same 1-based counter as the gallery, drawn over the black background.
                Text("${imageIndex + 1} / ${ad.images.size}", Modifier.align(Alignment.BottomCenter).padding(SyrivanSpacing.Md), color = Color.White)
            }
        }
    }

    if (reportOpen.value) {
        // Tapping outside or pressing back does nothing while a report is being sent.
        AlertDialog(
            onDismissRequest = { if (!reportBusy.value) reportOpen.value = false },
            title = { Text("گزارش آگهی") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The whole row is selectable and the RadioButton has no click handler, so
                    // every tap on the row goes through selectable.
                    reportReasons.forEach { option ->
                        Row(
                            Modifier.fillMaxWidth().selectable(reportReason.value == option) { reportReason.value = option },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = reportReason.value == option, onClick = null)
                            Text(option, Modifier.padding(start = SyrivanSpacing.Xs))
                        }
                    }
                    OutlinedTextField(
                        value = reportDescription.value,
                        onValueChange = { reportDescription.value = it },
                        label = { Text("توضیحات") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Shows the last error written by submitDetailReport.
                    if (reportError.value.isNotBlank()) Text(reportError.value, color = SyrivanDanger, fontSize = 12.sp)
                }
            },
            confirmButton = {
                TextButton(enabled = !reportBusy.value, onClick = {
                    reportBusy.value = true
                    reportError.value = ""
                    scope.launch {
                        // Receives the chosen reason, the trimmed description and every report
                        // holder. The busy flag was set and the old error cleared before this
                        // call.
                        submitDetailReport(
                            ad, token, reportReason.value, reportDescription.value.trim(), reportOpen,
                            reportReason, reportDescription, reportNotice, reportError, reportBusy,
                        )
                    }
                }) { Text(if (reportBusy.value) "در حال ارسال..." else "ارسال گزارش") }
            },
            dismissButton = { TextButton(onClick = { reportOpen.value = false }) { Text("انصراف") } },
        )
    }
}

/**
 * The label takes all free width, which pushes the value to the far edge of the row.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = SyrivanTextSecondary, fontSize = 13.sp)
        Text(value, color = SyrivanText, fontSize = 13.sp)
    }
}

/**
 * A bordered surface that stacks its content in a padded column with small gaps.
 */
@Composable
private fun DetailCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(SyrivanRadius.Large),
        color = SyrivanSurface,
        border = BorderStroke(1.dp, SyrivanBorder),
    ) {
        Column(Modifier.padding(SyrivanSpacing.Sm), verticalArrangement = Arrangement.spacedBy(SyrivanSpacing.Xs)) { content() }
    }
}

/**
 * Warning-styled text shown in place of a phone number or chat button that is not offered.
 */
@Composable
private fun ContactNotice(message: String) {
    Text(
        message,
        Modifier.fillMaxWidth().background(SyrivanWarningSoft, RoundedCornerShape(SyrivanRadius.Small)).padding(SyrivanSpacing.Xs),
        color = SyrivanWarning,
        fontSize = 12.sp,
    )
}
