package com.syrivan.app.testing

import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AuthRepository
import com.syrivan.backend.SyrivanBackend
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Test helper: a fresh backend stand-in for each test class, the app pointed at it, and logins. */
object StandIn {
    lateinit var backend: SyrivanBackend
    private var owner: String? = null

    /** Starts a new stand-in when [testClass] differs from the last caller, so classes share no data. */
    fun startFor(testClass: String) {
        if (owner == testClass) return
        if (owner != null) backend.stop()
        backend = SyrivanBackend().start()
        SyrivanHttpClient.baseUrl = backend.baseUrl
        owner = testClass
    }

    /** Calls one of the stand-in's admin endpoints and returns its JSON answer. */
    fun admin(method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL(backend.baseUrl + path.trimStart('/')).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.bufferedReader().use { it.readText() })
    }

    /** Logs [phone] in through the app's own calls, finishing onboarding for a new user. */
    fun login(phone: String, name: String = "کاربر $phone"): Pair<String, AuthUser> {
        val code = (AuthRepository.requestOtp(phone) as RemoteResult.Success).data.devCode!!
        val auth = (AuthRepository.verifyOtp(phone, code) as RemoteResult.Success).data
        val user = if (auth.onboardingRequired) {
            val province = (AuthRepository.getProvinces() as RemoteResult.Success).data.first()
            val city = (AuthRepository.getCities(province.id) as RemoteResult.Success).data.first()
            (AuthRepository.completeOnboarding(auth.token, name, province.id, city.id, true, true) as RemoteResult.Success).data
        } else auth.user
        return auth.token to user
    }

    /** [login], then keeps the session as the app does, so MainActivity starts logged in. */
    fun loginAndSave(phone: String, name: String = "کاربر $phone"): Pair<String, AuthUser> =
        login(phone, name).also { (token, user) -> SessionManager.save(token, user) }
}
