package com.syrivan.app.data.repository

import android.content.Context
import android.net.Uri
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanUploadApi

/**
 * Passes the call straight to SyrivanUploadApi with no extra handling.
 */
object UploadRepository {
    fun uploadImage(
        context: Context,
        uri: Uri,
        token: String
    ): RemoteResult<String> = SyrivanUploadApi.uploadImage(context, uri, token)
}
