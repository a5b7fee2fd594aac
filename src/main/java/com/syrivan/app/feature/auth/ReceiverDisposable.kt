/*
 * Unregisters a broadcast receiver when its Compose disposable effect leaves composition, so the
 * receiver lives only as long as that effect.
 */
package com.syrivan.app.feature.auth

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

internal class ReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver,
): DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
