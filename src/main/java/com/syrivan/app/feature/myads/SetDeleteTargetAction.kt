/*
 * When invoked, stores one ad as the pending delete target in shared state.
 */
package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd

/**
 * Replaces any earlier target; this alone deletes nothing.
 */
internal class SetDeleteTargetAction(private val ad: RemoteAd, private val deleteTarget: MutableState<RemoteAd?>) : () -> Unit { override fun invoke() { deleteTarget.value = ad } }
