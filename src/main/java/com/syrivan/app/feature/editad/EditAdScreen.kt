/*
 * Holds every editable field of one ad in Compose state seeded from that ad, and reads that state
 * back only when a button is pressed. The save, sold and delete actions all go through the local
 * run helper. It takes the session token, raises loading, clears the error and launches the
 * request in the screen's coroutine scope, with network work on Dispatchers.IO. The image row is
 * one list that mixes kept remote images and newly picked local ones in display order. A
 * successful save or status change calls onDone, and a failure of either stays on screen as an
 * error note.
 */
package com.syrivan.app.feature.editad

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanDangerSoft
import com.syrivan.app.ui.theme.SyrivanText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits one of the user's ads: its fields and images (remote ones kept, local ones picked here and
 * uploaded on save), a status change to sold, and deletion. Saving a rejected ad sends it back to
 * review. [onDone] gets the message to show once the ad was saved, changed or deleted.
 */
@Composable
fun EditAdScreen(ad: RemoteAd, onBack: () -> Unit, onDone: (String) -> Unit) {
    // System back goes straight to onBack, the same as the top back button, without asking about
    // unsaved edits.
    BackHandler { onBack() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // orEmpty and uppercase turn a null status into "" and let a lower-case "rejected" still count
    // as REJECTED; every status check in this screen compares against this value.
    val status = ad.status.orEmpty().uppercase()
    val isRejected = status == "REJECTED"
    // remember has no key, so this and every state below keep the first ad's values while the
    // screen stays in composition, and a new ad argument would not reseed them. Each stored image
    // URL becomes an item built from its remote URL alone.
    val imageItems = remember { mutableStateOf(ad.images.map { EditImageItem(remoteUrl = it) }) }
    val title = remember { mutableStateOf(ad.title) }
    val description = remember { mutableStateOf(ad.description) }
    val price = remember { mutableStateOf(ad.price) }
    // A blank stored price opens the screen as negotiable: "" checks the box and hides the price
    // field, while "250000" leaves it unchecked.
    val priceNegotiable = remember { mutableStateOf(ad.price.isBlank()) }
    val city = remember { mutableStateOf(ad.city) }
    val district = remember { mutableStateOf(ad.district.orEmpty()) }
    // No control on this screen edits latitude or longitude; they are held only so the ad's
    // location reaches the save request.
    val latitude = remember { mutableStateOf(ad.latitude) }
    val longitude = remember { mutableStateOf(ad.longitude) }
    val contactPhoneVisible = remember { mutableStateOf(ad.contactPhoneVisible) }
    val contactChatEnabled = remember { mutableStateOf(ad.contactChatEnabled) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val confirmDelete = remember { mutableStateOf(false) }
    // Picked images are appended after the existing ones, and a cancelled pick returns an empty
    // list that leaves the images unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        imageItems.value = imageItems.value + uris.map { EditImageItem(localUri = it) }
    }

    // Runs one request with the shared loading and error states; the token is read per request.
    fun run(block: suspend (String) -> Unit) {
        // The run { token -> ... } calls below reach this local helper, not the standard-library
        // run. With no token only the error is set and loading is left alone, so the buttons stay
        // enabled.
        val token = SessionManager.token()
        if (token.isNullOrBlank()) {
            error.value = "نشست کاربری معتبر نیست"
            return
        }
        // loading is raised before launching, so every button that checks it is disabled from this
        // tap on, and each action's block has to lower it again.
        loading.value = true
        error.value = null
        // The coroutine belongs to the composition's scope, so leaving the screen cancels a
        // request still in flight.
        scope.launch { block(token) }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("بازگشت") }
            Text(
                text = if (isRejected) "اصلاح آگهی ردشده" else "ویرایش آگهی",
                color = SyrivanText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black,
            )
        }
        if (isRejected && !ad.rejectionReason.isNullOrBlank()) {
            EditAdNote("دلیل رد: ${ad.rejectionReason}")
        }
        // A request error shares the note style of the rejection reason and stays above the images
        // until the next run clears it.
        error.value?.let { EditAdNote(it) }

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are addressed by position: removing index 1 from [a, b, c] leaves [a, c], and
            // the later thumbnails shift left.
            itemsIndexed(imageItems.value) { index, item ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    val imageModifier = Modifier.size(84.dp).clip(RoundedCornerShape(12.dp))
                    // An item with a remote URL is drawn through the shared remote-image
                    // component; otherwise its local URI is loaded directly by Coil and cropped to
                    // the square.
                    if (item.remoteUrl != null) {
                        SyrivanRemoteImage(imagePath = item.remoteUrl, contentDescription = null, modifier = imageModifier)
                    } else {
                        AsyncImage(model = item.localUri, contentDescription = null, modifier = imageModifier, contentScale = ContentScale.Crop)
                    }
                    TextButton(onClick = { imageItems.value = imageItems.value.filterIndexed { i, _ -> i != index } }) {
                        Text("حذف تصویر", color = SyrivanDanger, fontSize = 10.sp)
                    }
                }
            }
        }
        OutlinedButton(onClick = { picker.launch("image/*") }, modifier = Modifier.fillMaxWidth()) { Text("افزودن تصویر") }

        EditAdField("عنوان آگهی", title)
        EditAdField("توضیحات", description, singleLine = false)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = priceNegotiable.value, onCheckedChange = { priceNegotiable.value = it })
            Text("قیمت توافقی")
        }
        // Checking negotiable hides the field but keeps its text in price, and both values are
        // still handed to saveAdRequest.
        if (!priceNegotiable.value) EditAdField("قیمت (تومان)", price)
        EditAdField("شهر", city)
        EditAdField("محله", district)
        EditAdSwitch("نمایش شماره تماس", contactPhoneVisible)
        EditAdSwitch("گفتگو در برنامه", contactChatEnabled)

        Button(
            onClick = {
                run { token ->
                    val result = withContext(Dispatchers.IO) {
                        // The state holders themselves are passed, not their values.
                        // isResubmitRejected tells the request whether this save resubmits a
                        // rejected ad.
                        saveAdRequest(
                            context, ad, token, imageItems, title, description, price, priceNegotiable, city, district,
                            latitude, longitude, contactPhoneVisible, contactChatEnabled, isResubmitRejected = isRejected,
                        )
                    }
                    // This runs back on the composition's dispatcher once withContext returns, and
                    // loading is cleared before either branch, so a failed save can be retried at
                    // once.
                    loading.value = false
                    when (result) {
                        is RemoteResult.Success -> onDone(
                            if (isRejected) "آگهی اصلاح شد و دوباره برای بررسی ارسال شد." else "تغییرات آگهی ذخیره شد.",
                        )
                        is RemoteResult.Error -> error.value = result.message
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value && title.value.isNotBlank(),
        ) {
            Text(if (isRejected) "ذخیره و ارسال مجدد" else "ذخیره تغییرات")
        }
        // Marking as sold is offered only for published ads and ads waiting for review, checked
        // against the normalised status.
        if (status == "APPROVED" || status == "PENDING_REVIEW") {
            OutlinedButton(
                onClick = {
                    run { token ->
                        val result = withContext(Dispatchers.IO) { updateAdStatusRequest(ad, "SOLD", token) }
                        loading.value = false
                        when (result) {
                            is RemoteResult.Success -> onDone("آگهی «${ad.title}» فروخته‌شده ثبت شد.")
                            is RemoteResult.Error -> error.value = result.message
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading.value,
            ) { Text("علامت‌گذاری به‌عنوان فروخته‌شده") }
        }
        OutlinedButton(onClick = { confirmDelete.value = true }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value) {
            Text("حذف آگهی", color = SyrivanDanger)
        }
    }

    // The dialog closes before the request starts. Unlike save and sold, this action hands loading
    // and error to deleteAdAndReport instead of resetting them here.
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("حذف آگهی", fontWeight = FontWeight.Black) },
            text = { Text("آگهی «${ad.title}» برای همیشه حذف می‌شود.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    run { token -> deleteAdAndReport(ad, token, loading, error) { onDone("آگهی «${ad.title}» حذف شد.") } }
                }) { Text("حذف کامل آگهی", color = SyrivanDanger) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("انصراف") } },
        )
    }
}

@Composable
private fun EditAdField(label: String, state: MutableState<String>, singleLine: Boolean = true) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
    )
}

@Composable
private fun EditAdSwitch(label: String, state: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

@Composable
private fun EditAdNote(text: String) {
    // Notes use the danger colours whether they carry a rejection reason or a request error.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = SyrivanDangerSoft) {
        Box(Modifier.padding(10.dp)) { Text(text, color = SyrivanDanger, fontSize = 12.sp) }
    }
}
