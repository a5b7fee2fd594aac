/*
 * Collects a new ad in one scrolling form whose every value is a state holder remembered in
 * CreateAdScreen. Data arrives in stages: provinces and the category root load on entry, cities
 * load when a province is picked, and each category pick loads that category's form. That form
 * either lists children for another selector or, at a leaf, supplies the dynamic fields. The send
 * button checks only the city and a leaf form before opening the rules dialog; confirming there
 * calls submit, which passes the holders to submitAd on the IO dispatcher and shows errors in the
 * shared error line.
 */
package com.syrivan.app.feature.createad

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.SyrivanCategoryForm
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.model.SyrivanDynamicField
import com.syrivan.app.data.model.SyrivanProvince
import com.syrivan.app.data.model.syrivanCategoryDisplayName
import com.syrivan.app.data.model.syrivanDynamicFieldDisplayName
import com.syrivan.app.data.model.syrivanOptionDisplayName
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.components.SyrivanSearchableSelector
import com.syrivan.app.ui.theme.SyrivanBlueSoft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A field with a condition shows only while the field it depends on holds that value. */
private fun SyrivanDynamicField.isShownFor(attributes: Map<String, String>): Boolean =
    dependsOnKey == null || attributes[dependsOnKey] == dependsOnValue

/**
 * Post a new ad: location, category and its form, texts, contact choices and images; after the
 * rules dialog it goes to review through [submitAd], then [onSubmitted] runs.
 */
@Composable
fun CreateAdScreen(onSubmitted: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val provinces = remember { mutableStateOf<List<SyrivanProvince>>(emptyList()) }
    val cities = remember { mutableStateOf<List<SyrivanCity>>(emptyList()) }
    val province = remember { mutableStateOf<SyrivanProvince?>(null) }
    val city = remember { mutableStateOf<SyrivanCity?>(null) }
    val loadingCities = remember { mutableStateOf(false) }
    val categoryTree = remember { mutableStateOf<List<SyrivanCategoryNode>>(emptyList()) }
    val categoryPath = remember { mutableStateOf<List<SyrivanCategoryNode>>(emptyList()) }
    // categoryForm belongs to the last node of categoryPath; it is null while that node's form
    // loads or after a failed load.
    val categoryForm = remember { mutableStateOf<SyrivanCategoryForm?>(null) }
    val loadingForm = remember { mutableStateOf(false) }
    // Dynamic field values by field key; setAttribute removes a key instead of storing a blank
    // value.
    val attributes = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Order matters here: the first image is the cover.
    val selectedImages = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val price = remember { mutableStateOf("") }
    val priceNegotiable = remember { mutableStateOf(false) }
    val district = remember { mutableStateOf("") }
    val selectedLatitude = remember { mutableStateOf<Double?>(null) }
    val selectedLongitude = remember { mutableStateOf<Double?>(null) }
    val contactPhoneVisible = remember { mutableStateOf(true) }
    val contactChatEnabled = remember { mutableStateOf(true) }
    val showRules = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Runs once on entering the composition; the two loads run one after the other, a failed
    // province load does not stop the category load, and a second error overwrites the first in
    // the single error line.
    LaunchedEffect(Unit) {
        when (val result = withContext(Dispatchers.IO) { loadProvinces() }) {
            is RemoteResult.Success -> provinces.value = result.data
            is RemoteResult.Error -> error.value = result.message
        }
        when (val result = withContext(Dispatchers.IO) { loadCategoryTree() }) {
            is RemoteResult.Success -> categoryTree.value = result.data
            is RemoteResult.Error -> error.value = result.message
        }
    }

    // Newly picked images are appended after the existing ones; distinct drops a Uri picked twice,
    // so the current cover stays first.
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        selectedImages.value = (selectedImages.value + uris).distinct()
    }

    // level is the selector's index in the path: take(level) drops that level and all deeper ones
    // before appending the pick, so with path A, B, C a pick X at level 1 gives A, X. The form and
    // all attribute values are cleared because they belonged to the earlier category.
    val pickCategory: (Int, SyrivanCategoryNode) -> Unit = { level, node ->
        categoryPath.value = categoryPath.value.take(level) + node
        categoryForm.value = null
        attributes.value = emptyMap()
        loadingForm.value = true
        scope.launch {
            val result = withContext(Dispatchers.IO) { loadCategoryForm(node) }
            // Guards against out-of-order replies: if another category was picked meanwhile, this
            // result is discarded and loadingForm stays on for the newer request.
            if (categoryPath.value.lastOrNull() == node) {
                when (result) {
                    is RemoteResult.Success -> categoryForm.value = result.data
                    is RemoteResult.Error -> error.value = result.message
                }
                loadingForm.value = false
            }
        }
    }

    // A changed value also drops the values of the fields whose condition no longer holds.
    val setAttribute: (String, String) -> Unit = { key, value ->
        val next = if (value.isBlank()) attributes.value - key else attributes.value + (key to value)
        val fields = categoryForm.value?.fields.orEmpty()
        attributes.value = next.filterKeys { k -> fields.firstOrNull { it.key == k }?.isShownFor(next) ?: true }
    }

    // The guards repeat the button's check and return silently, so submit does nothing unless a
    // city is chosen and the form is a leaf; the leaf form's category is what gets submitted.
    val submit: () -> Unit = submit@{
        val pickedCity = city.value ?: return@submit
        val leaf = categoryForm.value?.takeIf { it.isLeaf }?.category ?: return@submit
        // The dialog closes and the old error clears before the request, and submitting disables
        // the send button until the result arrives.
        showRules.value = false
        error.value = null
        submitting.value = true
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // The state holders themselves are passed, not their values, so submitAd reads
                // them on the IO dispatcher; the session token is read at this moment.
                submitAd(
                    context, SessionManager.token(), pickedCity, leaf, selectedImages, title, description,
                    priceNegotiable, price, district, selectedLatitude, selectedLongitude,
                    contactPhoneVisible, contactChatEnabled, attributes,
                )
            }
            // On success only onSubmitted runs; the form keeps its values, leaving any navigation
            // to the caller.
            submitting.value = false
            when (result) {
                is RemoteResult.Success -> onSubmitted()
                is RemoteResult.Error -> error.value = result.message
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("ثبت آگهی جدید", color = CreateText, fontSize = 18.sp, fontWeight = FontWeight.Bold)

        SectionTitle("تصاویر آگهی")
        Text("تصویر اول کاور آگهی است.", color = CreateTextSecondary, fontSize = 11.sp)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Opens the system content picker filtered to image MIME types; the picked Uris arrive
            // in pickImages' callback.
            Button(
                onClick = { pickImages.launch("image/*") },
                modifier = Modifier.size(84.dp),
                shape = RoundedCornerShape(14.dp),
                content = CreateAdScreenComposableSingletons.cameraButtonContent,
            )
            // onMakeCover moves the Uri to the front and keeps the rest in order, so a, b, c with
            // c made cover gives c, a, b; removing the cover makes the next image the cover.
            selectedImages.value.forEachIndexed { index, uri ->
                ImageThumb(
                    uri = uri,
                    isCover = index == 0,
                    onMakeCover = { selectedImages.value = listOf(uri) + (selectedImages.value - uri) },
                    onRemove = { selectedImages.value = selectedImages.value - uri },
                )
            }
        }

        SectionTitle("موقعیت آگهی")
        // A new province clears the city and the city list, then loads its cities; loadingCities
        // goes off after success or error alike.
        SyrivanSearchableSelector(
            label = "استان",
            selectedLabel = province.value?.name,
            options = provinces.value,
            itemLabel = { it.name },
            onSelect = { picked ->
                province.value = picked
                city.value = null
                cities.value = emptyList()
                loadingCities.value = true
                scope.launch {
                    when (val result = withContext(Dispatchers.IO) { loadCities(picked) }) {
                        is RemoteResult.Success -> cities.value = result.data
                        is RemoteResult.Error -> error.value = result.message
                    }
                    loadingCities.value = false
                }
            },
        )
        // Disabled until a province is chosen, and shows loading while that province's cities are
        // fetched.
        SyrivanSearchableSelector(
            label = "شهر",
            selectedLabel = city.value?.name,
            options = cities.value,
            itemLabel = { it.name },
            loading = loadingCities.value,
            enabled = province.value != null,
            onSelect = { city.value = it },
        )
        FormTextField(district.value, { district.value = it }, "محله (اختیاری)")

        SectionTitle("دسته‌بندی آگهی")
        val path = categoryPath.value
        val form = categoryForm.value
        // One selector per picked level, plus an empty one while nothing is picked or while the
        // last pick's form says it has children. For example, path A with a non-leaf form gives 2
        // selectors and with a leaf form 1; while the form is still null, no extra selector
        // appears.
        val levels = path.size + if (path.isEmpty() || form?.isLeaf == false) 1 else 0
        for (level in 0 until levels) {
            // Level 0 always lists the root tree, even when the path is empty; the extra selector
            // lists the loaded form's children, and every other level lists the children of the
            // node picked one level above.
            val options = when (level) {
                0 -> categoryTree.value
                path.size -> form?.children.orEmpty()
                else -> path[level - 1].children
            }
            SyrivanSearchableSelector(
                label = if (level == 0) "دسته‌بندی" else "زیردسته",
                selectedLabel = path.getOrNull(level)?.let { syrivanCategoryDisplayName(it.name, it.slug) },
                options = options,
                itemLabel = { syrivanCategoryDisplayName(it.name, it.slug) },
                loading = level == 0 && categoryTree.value.isEmpty() && error.value == null,
                onSelect = { pickCategory(level, it) },
            )
        }
        if (loadingForm.value) Text("در حال دریافت فرم دسته‌بندی...", color = CreateTextSecondary, fontSize = 12.sp)
        // Dynamic fields appear only for a leaf form, filtered by their conditions against the
        // current values. A heading is printed when a field's group differs from the last heading;
        // ungrouped fields leave that heading in place, so a group split by them is not headed
        // twice.
        if (form != null && form.isLeaf) {
            var group: String? = null
            form.fields.filter { it.isShownFor(attributes.value) }.forEach { field ->
                if (field.group != null && field.group != group) {
                    group = field.group
                    Text(field.group, color = CreateTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                // A key with no stored value shows as an empty input.
                DynamicFieldInput(field, attributes.value[field.key].orEmpty()) { setAttribute(field.key, it) }
            }
        }

        SectionTitle("اطلاعات آگهی")
        FormTextField(title.value, { title.value = it }, "عنوان آگهی *")
        FormTextField(description.value, { description.value = it }, "توضیحات", singleLine = false)
        // A negotiable price disables the field but keeps its text, which is still passed to
        // submitAd.
        FormTextField(
            price.value, { price.value = it }, "قیمت",
            unit = "تومان", keyboardType = KeyboardType.Number, enabled = !priceNegotiable.value,
        )
        CheckRow("قیمت توافقی", priceNegotiable.value) { priceNegotiable.value = it }

        SectionTitle("راه‌های تماس")
        SwitchRow("نمایش شماره تماس در آگهی", contactPhoneVisible.value) { contactPhoneVisible.value = it }
        SwitchRow("گفتگو در چت سیریوان", contactChatEnabled.value) { contactChatEnabled.value = it }

        error.value?.let { Text(it, color = CreateDanger, fontSize = 13.sp) }
        // Only the city and a leaf category are checked here; the title is not, although its label
        // is starred. A valid form opens the rules dialog, whose confirm button calls submit.
        Button(
            onClick = {
                if (city.value == null || form?.isLeaf != true) {
                    error.value = "شهر و دسته‌بندی آگهی را انتخاب کنید."
                } else {
                    error.value = null
                    showRules.value = true
                }
            },
            enabled = !submitting.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (submitting.value) "در حال ارسال آگهی..." else "ارسال آگهی") }
    }

    // Dismissing or choosing edit only closes the dialog and leaves the form as it was.
    if (showRules.value) {
        AlertDialog(
            onDismissRequest = { showRules.value = false },
            title = CreateAdScreenComposableSingletons.rulesDialogTitle,
            text = CreateAdScreenComposableSingletons.rulesDialogBody,
            confirmButton = {
                Button(onClick = submit, content = CreateAdScreenComposableSingletons.submitForReviewButtonContent)
            },
            dismissButton = {
                OutlinedButton(
                    onClick = { showRules.value = false },
                    content = CreateAdScreenComposableSingletons.editAdButtonContent,
                )
            },
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = CreateText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/** A picked image: the cover carries the white cover label; another one becomes the cover by its label. */
@Composable
private fun ImageThumb(uri: Uri, isCover: Boolean, onMakeCover: () -> Unit, onRemove: () -> Unit) {
    Box(Modifier.size(84.dp).clip(RoundedCornerShape(14.dp)).background(SyrivanBlueSoft)) {
        AsyncImage(model = uri, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The removal badge sits on the top-start corner and the cover label on the bottom-end
        // corner.
        Box(
            Modifier.align(Alignment.TopStart).padding(4.dp).clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onRemove),
        ) { CreateAdScreenComposableSingletons.removeImageBadge() }
        if (isCover) {
            Box(Modifier.align(Alignment.BottomEnd).padding(4.dp).clip(RoundedCornerShape(8.dp)).background(CreatePrimary)) {
                CreateAdScreenComposableSingletons.coverLabelWhite()
            }
        } else {
            Box(
                Modifier.align(Alignment.BottomEnd).padding(4.dp).clip(RoundedCornerShape(8.dp))
                    .background(Color.White).clickable(onClick = onMakeCover),
            ) { CreateAdScreenComposableSingletons.coverLabelPrimary() }
        }
    }
}

/** One field of the category's form: options as a selector, yes/no as a checkbox, else a text box. */
@Composable
private fun DynamicFieldInput(field: SyrivanDynamicField, value: String, onValueChange: (String) -> Unit) {
    // Required fields get a star after their display name.
    val label = syrivanDynamicFieldDisplayName(field.name, field.key) + if (field.required) " *" else ""
    when {
        // A field with options is always a selector, whatever its type; the picked option string
        // becomes the stored value.
        field.options.isNotEmpty() -> SyrivanSearchableSelector(
            label = label,
            selectedLabel = value.takeIf { it.isNotBlank() }?.let(::syrivanOptionDisplayName),
            options = field.options,
            itemLabel = ::syrivanOptionDisplayName,
            onSelect = onValueChange,
        )

        // Stored as the text true or false; unchecking stores false, which is not blank, so the
        // key stays in attributes.
        field.type == "boolean" -> CheckRow(label, value == "true") { onValueChange(it.toString()) }
        else -> FormTextField(
            value, onValueChange, label,
            placeholder = field.placeholder,
            unit = field.unit,
            keyboardType = if (field.type == "number") KeyboardType.Number else KeyboardType.Text,
            singleLine = field.type != "textarea",
        )
    }
    // Help text, when present, follows every kind of input.
    field.helpText?.let { Text(it, color = CreateTextSecondary, fontSize = 11.sp) }
}

@Composable
private fun FormTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    unit: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    enabled: Boolean = true,
) {
    // Multi-line fields start four lines tall; the placeholder and the unit suffix appear only
    // when given.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        suffix = unit?.let { { Text(it) } },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 4,
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun CheckRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row is the toggle target and the Checkbox has no handler of its own, so a tap
    // anywhere flips the value once.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(text, color = CreateText, fontSize = 13.sp)
    }
}

@Composable
private fun SwitchRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Same pattern as CheckRow, with the label taking the free width and the Switch at the end.
    Row(
        Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text, color = CreateText, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}
