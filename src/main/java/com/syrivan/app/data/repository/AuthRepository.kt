/*
 * Forwards OTP sign-in, onboarding, province and city lookups, the current-user call and password
 * login and registration to SyrivanAuthApi without changing any argument.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.data.remote.SyrivanAuthApi
import org.json.JSONException

object AuthRepository {
    fun requestOtp(phone: String) = SyrivanAuthApi.requestOtp(phone)
    fun verifyOtp(phone: String, code: String) = SyrivanAuthApi.verifyOtp(phone, code)
    /**
     * The consent flags and IDs are forwarded positionally, so the order must match
     * SyrivanAuthApi.completeOnboarding.
     */
    fun completeOnboarding(
        token: String,
        name: String,
        provinceId: String,
        cityId: String,
        acceptedTerms: Boolean,
        acceptedPrivacy: Boolean
    ) = SyrivanAuthApi.completeOnboarding(token, name, provinceId, cityId, acceptedTerms, acceptedPrivacy)

    fun getProvinces() = SyrivanAuthApi.getProvinces()
    /**
     * Takes a province id, so a province from getProvinces is needed before cities can be listed.
     */
    fun getCities(provinceId: String) = SyrivanAuthApi.getCities(provinceId)
    fun me(token: String) = SyrivanAuthApi.me(token)

    @Throws(JSONException::class)
    fun login(phone: String, password: String) =
        SyrivanAuthApi.login(phone, password)

    @Throws(JSONException::class)
    fun register(name: String, phone: String, password: String) =
        SyrivanAuthApi.register(name, phone, password)
}
