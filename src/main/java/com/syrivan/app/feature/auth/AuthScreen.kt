/*
 * Runs phone login as three steps held in one state: PHONE asks for a number and requests a code,
 * OTP verifies the code, and ONBOARDING collects the details a new account still needs. While the
 * code is awaited, Android's SMS user consent flow can fill the code field from the incoming
 * message. AuthScreen owns the step, the inputs and an error holder that it shares with
 * OnboardingForm, which writes its own failures into the same holder. A session is saved through
 * SessionManager before onLoggedIn runs, either right after verification or after onboarding
 * completes. Network calls run on the IO dispatcher inside the screen's coroutine scope, and a
 * loading flag disables the buttons in the meantime.
 */
package com.syrivan.app.feature.auth

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.AuthCity
import com.syrivan.app.data.model.AuthProvince
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.components.SyrivanSearchableSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log in with a one-time code; a new account then completes onboarding. [onLoggedIn] runs once the
 * session is saved.
 */
@Composable
fun AuthScreen(onLoggedIn: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val step = remember { mutableStateOf(AuthStep.PHONE) }
    val phone = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // Seconds left before another code may be requested. It is handed to requestOtpAndAdvance with
    // the other holders, and the effect below counts it down.
    val retryAfter = remember { mutableIntStateOf(0) }
    // When not null, it is shown as a hint on the OTP step.
    val localDevCode = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Holds the token from verification while onboarding is pending. It is not saved to the
    // session until onboarding succeeds.
    val pendingToken = remember { mutableStateOf<String?>(null) }
    // Filled by SmsConsentReceiver and consumed by the effect further down, which launches the
    // consent screen.
    val pendingConsentIntent = remember { mutableStateOf<Intent?>(null) }

    // Used for both the first send and the resend. It trims the number and clears the error and
    // sets loading before the request starts.
    val sendCode = {
        error.value = null
        loading.value = true
        scope.launch {
            requestOtpAndAdvance(phone.value.trim(), loading, retryAfter, localDevCode, otp, step, error)
        }
    }

    // Counts the wait down to zero before another code may be asked for.
    LaunchedEffect(retryAfter.intValue) {
        // Each decrement changes the key and restarts the effect, so it ticks once a second until
        // it reaches zero: 60 reaches 0 after about 60 seconds.
        if (retryAfter.intValue > 0) {
            delay(1000)
            retryAfter.intValue -= 1
        }
    }

    // While the code is awaited, Android's SMS user consent hands the message over.
    val consentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
        // Only a RESULT_OK with a message is used. The first run of 4 to 8 digits becomes the
        // code, so "code 12345, valid 2 min" fills in 12345.
        if (result.resultCode == Activity.RESULT_OK && message != null) {
            Regex("\\d{4,8}").find(message)?.let { otp.value = it.value }
        }
    }
    // The receiver exists only while the OTP step is composed, and leaving the step disposes it.
    // It is registered as exported with SmsRetriever.SEND_PERMISSION, so only senders that hold
    // that permission can deliver to it. The ReceiverDisposable returned here runs on disposal and
    // gets the same context and receiver.
    if (step.value == AuthStep.OTP) {
        DisposableEffect(Unit) {
            val receiver = SmsConsentReceiver(pendingConsentIntent)
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null,
                ContextCompat.RECEIVER_EXPORTED,
            )
            SmsRetriever.getClient(context).startSmsUserConsent(null)
            ReceiverDisposable(context, receiver)
        }
    }
    // The intent is cleared before launching so it is launched only once. The cleared value
    // changes the key again, and that run finds null and does nothing.
    LaunchedEffect(pendingConsentIntent.value) {
        pendingConsentIntent.value?.let {
            pendingConsentIntent.value = null
            consentLauncher.launch(it)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("ورود به سیریوان", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        when (step.value) {
            AuthStep.PHONE -> {
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = { phone.value = it },
                    label = { Text("شماره موبایل") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Enabled only when no request is running and the number is not blank.
                Button(
                    onClick = { sendCode() },
                    enabled = !loading.value && phone.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("دریافت کد ورود") }
            }

            AuthStep.OTP -> {
                Text("کد ارسال‌شده به ${phone.value} را وارد کنید")
                localDevCode.value?.let { Text("کد آزمایشی: $it", color = MaterialTheme.colorScheme.primary) }
                OutlinedTextField(
                    value = otp.value,
                    onValueChange = { otp.value = it },
                    label = { Text("کد تأیید") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(
                    onClick = {
                        error.value = null
                        loading.value = true
                        scope.launch {
                            // The result carries an onboardingRequired flag, a token and a user.
                            val result = withContext(Dispatchers.IO) { verifyOtpRequest(phone.value, otp.value) }
                            loading.value = false
                            when (result) {
                                is RemoteResult.Success -> if (result.data.onboardingRequired) {
                                    pendingToken.value = result.data.token
                                    step.value = AuthStep.ONBOARDING
                                } else {
                                    SessionManager.save(result.data.token, result.data.user)
                                    onLoggedIn()
                                }

                                is RemoteResult.Error -> error.value = result.message
                            }
                        }
                    },
                    enabled = !loading.value && otp.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("ورود") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Resend stays disabled until the countdown reaches zero, and the label shows
                    // the seconds remaining.
                    TextButton(onClick = { sendCode() }, enabled = !loading.value && retryAfter.intValue == 0) {
                        Text(if (retryAfter.intValue > 0) "ارسال دوباره تا ${retryAfter.intValue} ثانیه" else "ارسال دوباره کد")
                    }
                    // Goes back to the number field and clears the code that was typed.
                    TextButton(onClick = { step.value = AuthStep.PHONE; otp.value = "" }) { Text("تغییر شماره") }
                }
            }

            AuthStep.ONBOARDING -> OnboardingForm(pendingToken.value.orEmpty(), error, onLoggedIn)
        }
        // Shown below whichever step is active, including errors that OnboardingForm writes.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Has no layout of its own, so its items go straight into the parent Column and take its 12.dp
 * spacing. Provinces load once when the form is entered.
 */
@Composable
private fun OnboardingForm(token: String, error: MutableState<String?>, onLoggedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val provinces = remember { mutableStateOf<List<AuthProvince>>(emptyList()) }
    val cities = remember { mutableStateOf<List<AuthCity>>(emptyList()) }
    val province = remember { mutableStateOf<AuthProvince?>(null) }
    val city = remember { mutableStateOf<AuthCity?>(null) }
    val loadingCities = remember { mutableStateOf(false) }
    val acceptedTerms = remember { mutableStateOf(false) }
    val acceptedPrivacy = remember { mutableStateOf(false) }
    val openDocument = remember { mutableStateOf<LegalDocument?>(null) }
    val saving = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        when (val result = withContext(Dispatchers.IO) { loadProvinces() }) {
            is RemoteResult.Success -> provinces.value = result.data
            is RemoteResult.Error -> error.value = result.message
        }
    }

    Text("تکمیل حساب کاربری", fontWeight = FontWeight.Bold)
    OutlinedTextField(
        value = name.value,
        onValueChange = { name.value = it },
        label = { Text("نام و نام خانوادگی") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    // Picking a province clears the chosen city and loads that province's cities, and the city
    // selector shows loading until the request ends.
    SyrivanSearchableSelector(
        label = "استان",
        selectedLabel = province.value?.name,
        options = provinces.value,
        itemLabel = { it.name },
        onSelect = { picked ->
            province.value = picked
            city.value = null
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
    // Disabled until a province has been picked.
    SyrivanSearchableSelector(
        label = "شهر",
        selectedLabel = city.value?.name,
        options = cities.value,
        itemLabel = { it.name },
        loading = loadingCities.value,
        enabled = province.value != null,
        onSelect = { city.value = it },
    )
    ConsentRow("قوانین و مقررات را می‌پذیرم", acceptedTerms.value, { acceptedTerms.value = it }) {
        openDocument.value = LegalDocument.TERMS
    }
    ConsentRow("سیاست حریم خصوصی را می‌پذیرم", acceptedPrivacy.value, { acceptedPrivacy.value = it }) {
        openDocument.value = LegalDocument.PRIVACY
    }
    // The button is enabled only with a name, a province, a city and both consents, and the early
    // returns guard the null case again. On success the session is saved with the pending token
    // and the returned user, welcome mode is set, and then onLoggedIn runs.
    Button(
        onClick = {
            val pickedProvince = province.value ?: return@Button
            val pickedCity = city.value ?: return@Button
            error.value = null
            saving.value = true
            scope.launch {
                val result = withContext(Dispatchers.IO) {
                    completeOnboardingRequest(
                        token, name.value.trim(), pickedProvince, pickedCity,
                        acceptedTerms.value, acceptedPrivacy.value,
                    )
                }
                saving.value = false
                when (result) {
                    is RemoteResult.Success -> {
                        SessionManager.save(token, result.data)
                        SessionManager.setWelcomeMode("NEW")
                        onLoggedIn()
                    }

                    is RemoteResult.Error -> error.value = result.message
                }
            }
        },
        enabled = !saving.value && name.value.isNotBlank() && province.value != null && city.value != null &&
            acceptedTerms.value && acceptedPrivacy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text("ثبت و ادامه") }

    // Shows a short text for whichever document was opened. Dismissing or confirming sets
    // openDocument back to null, which closes the dialog.
    openDocument.value?.let { document ->
        AlertDialog(
            onDismissRequest = { openDocument.value = null },
            title = { Text(if (document == LegalDocument.TERMS) "قوانین و مقررات" else "حریم خصوصی") },
            text = {
                Text(
                    if (document == LegalDocument.TERMS) {
                        "آگهی‌ها باید واقعی، قانونی و مربوط به دسته‌بندی انتخاب‌شده باشند. مسئولیت محتوای هر آگهی با ثبت‌کننده آن است."
                    } else {
                        "شماره موبایل و اطلاعات حساب شما فقط برای ارائه خدمات سیریوان استفاده می‌شود و در اختیار دیگران قرار نمی‌گیرد."
                    },
                )
            },
            confirmButton = { TextButton(onClick = { openDocument.value = null }) { Text("متوجه شدم") } },
        )
    }
}

/**
 * The whole row toggles the value, and the Checkbox has no handler so every change goes through
 * the row. The read button has its own click handler, which opens the document.
 */
@Composable
private fun ConsentRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, onRead: () -> Unit) {
    Row(Modifier.toggleable(value = checked, onValueChange = onCheckedChange), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(text, modifier = Modifier.weight(1f))
        TextButton(onClick = onRead) { Text("مطالعه") }
    }
}
