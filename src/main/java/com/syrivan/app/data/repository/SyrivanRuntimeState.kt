/*
 * Holds the parsed switches and trimmed texts. Its defaults match the fallbacks in
 * RuntimeControlRepository, so a response with empty runtime and app objects equals a default
 * instance.
 */
package com.syrivan.app.data.repository

data class SyrivanRuntimeState(
    val chatEnabled: Boolean = true,
    val chatDisabledMessage: String = "",
    val phoneVisible: Boolean = true,
    val phoneDisabledMessage: String = "",
    val announcementEnabled: Boolean = false,
    val announcementText: String = "",
    val announcementDismissible: Boolean = true,
    val announcementRevision: String = "",
    val maintenance: Boolean = false,
    val maintenanceMessage: String = "",
    val forceUpdate: Boolean = false,
    val version: String = "",
    val downloadUrl: String = ""
)
