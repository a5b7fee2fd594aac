/*
 * Keeps the signed-in session, an auth token plus the user's profile fields, in one private
 * SharedPreferences file, along with a one-shot welcome mode value. initialize must run before any
 * other call, because every read and write goes through the preferences getter, which uses the
 * lateinit context. save writes the token and then the profile through updateUser. currentUser
 * rebuilds an AuthUser from the same keys. clear wipes the token, the profile and the welcome mode
 * together.
 */
package com.syrivan.app.core.session

import android.content.Context
import android.content.SharedPreferences

import com.syrivan.app.data.model.AuthUser

object SessionManager {
    /**
     * Set only by initialize; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun initialize(appContext: Context) {
        // Keeping the application context stops this long-lived object from holding on to an
        // Activity.
        context = appContext.applicationContext
    }

    /**
     * Looked up again on every access rather than cached, but it always resolves to the same file.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The token and the profile go in as two separate apply() edits, so they are not written as
     * one atomic change.
     */
    fun save(token: String, user: AuthUser) {
        preferences.edit().putString(KEY_TOKEN, token).apply()
        updateUser(user)
    }

    /**
     * Every field is overwritten, and putString with a null value removes that key, so a field the
     * user no longer has is cleared rather than left stale.
     */
    fun updateUser(user: AuthUser) {
        preferences.edit()
            .putString(KEY_USER_ID, user.id)
            .putString(KEY_PHONE, user.phone)
            .putString(KEY_NAME, user.name)
            .putString(KEY_ROLE, user.role)
            .putString(KEY_CITY, user.city)
            .putString(KEY_AVATAR, user.avatar)
            .putString(KEY_BIO, user.bio)
            .putString(KEY_PROVINCE_ID, user.provinceId)
            .putString(KEY_PROVINCE_NAME, user.provinceName)
            .putString(KEY_CITY_ID, user.cityId)
            .putBoolean(KEY_ONBOARDING, user.onboardingCompleted)
            .putBoolean(KEY_LOCATION_LOCKED, user.locationLocked)
            .putString(KEY_TERMS_VERSION, user.acceptedTermsVersion)
            .putString(KEY_PRIVACY_VERSION, user.acceptedPrivacyVersion)
            .apply()
    }

    fun token(): String? = preferences.getString(KEY_TOKEN, null)

    /**
     * A stored but blank token counts as logged out.
     */
    fun isLoggedIn(): Boolean = !token().isNullOrBlank()

    /**
     * Returns null unless both id and phone are stored; after clear(), for example, the id lookup
     * misses and nothing else is read.
     */
    fun currentUser(): AuthUser? {
        val id = preferences.getString(KEY_USER_ID, null) ?: return null
        val phone = preferences.getString(KEY_PHONE, null) ?: return null
        return AuthUser(
            id = id,
            phone = phone,
            name = preferences.getString(KEY_NAME, null),
            role = preferences.getString(KEY_ROLE, "USER") ?: "USER",
            city = preferences.getString(KEY_CITY, null),
            avatar = preferences.getString(KEY_AVATAR, null),
            bio = preferences.getString(KEY_BIO, null),
            provinceId = preferences.getString(KEY_PROVINCE_ID, null),
            provinceName = preferences.getString(KEY_PROVINCE_NAME, null),
            cityId = preferences.getString(KEY_CITY_ID, null),
            onboardingCompleted = preferences.getBoolean(KEY_ONBOARDING, false),
            locationLocked = preferences.getBoolean(KEY_LOCATION_LOCKED, false),
            acceptedTermsVersion = preferences.getString(KEY_TERMS_VERSION, null),
            acceptedPrivacyVersion = preferences.getString(KEY_PRIVACY_VERSION, null)
        )
    }

    fun setWelcomeMode(mode: String) {
        preferences.edit().putString(KEY_WELCOME_MODE, mode).apply()
    }

    /**
     * One-shot read: the first call returns the stored mode and removes it, and a second call then
     * returns null.
     */
    fun consumeWelcomeMode(): String? {
        val mode = preferences.getString(KEY_WELCOME_MODE, null)
        if (mode != null) preferences.edit().remove(KEY_WELCOME_MODE).apply()
        return mode
    }

    /**
     * Removes every key in this file, including the token and the welcome mode.
     */
    fun clear() {
        preferences.edit().clear().apply()
    }

    private const val PREFS_NAME = "syrivan_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_PHONE = "phone"
    private const val KEY_NAME = "name"
    private const val KEY_ROLE = "role"
    private const val KEY_CITY = "city"
    private const val KEY_AVATAR = "avatar"
    private const val KEY_BIO = "bio"
    private const val KEY_WELCOME_MODE = "welcome_mode"

    private const val KEY_PROVINCE_ID = "province_id"
    private const val KEY_PROVINCE_NAME = "province_name"
    private const val KEY_CITY_ID = "city_id"
    private const val KEY_ONBOARDING = "onboarding_completed"
    private const val KEY_LOCATION_LOCKED = "location_locked"

    private const val KEY_TERMS_VERSION = "accepted_terms_version"
    private const val KEY_PRIVACY_VERSION = "accepted_privacy_version"
}
