/*
 * Handles SMS Retriever broadcasts and publishes the consent intent into shared Compose state.
 * This happens only when the broadcast carries a successful status and a non-null intent. Any
 * other broadcast returns without changing state.
 */
package com.syrivan.app.feature.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

internal class SmsConsentReceiver(
    private val pendingConsentIntent: MutableState<Intent?>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        // A missing extra or one that is not a Status ends handling silently.
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
        // A null consent intent keeps any intent that is already pending.
        if (consentIntent != null) pendingConsentIntent.value = consentIntent
    }
}
