/*
 * Binds one ad to an edit callback, so calling it with no arguments passes that ad to the
 * callback.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd

internal class EditAdAction(private val onEdit: (RemoteAd) -> Unit, private val ad: RemoteAd) : () -> Unit { override fun invoke() { onEdit(ad) } }
