/*
 * One editor image: an existing remote URL or a newly picked local Uri.
 */
package com.syrivan.app.feature.editad

import android.net.Uri

internal data class EditImageItem(
    val remoteUrl: String? = null,
    val localUri: Uri? = null
)
