/*
 * Lists ten account sections as plain constants carrying no data or behavior.
 */
package com.syrivan.app.feature.profile

internal enum class AccountSection {
    HOME,
    QUOTA,
    PROFILE,
    FAVORITES,
    FINANCE,
    SECURITY,
    LEGAL,
    SUPPORT,
    RECENT,
    ABOUT
}
