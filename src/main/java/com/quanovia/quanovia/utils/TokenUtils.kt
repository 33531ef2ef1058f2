package com.quanovia.quanovia.utils

import androidx.lifecycle.MutableLiveData
import com.auth0.android.jwt.JWT
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.HttpErrorException
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.logging.Log

object TokenUtils {

    interface OnSetNewAuthTokenListener {
        fun onSetNewAuthToken(authToken: String)
    }

    private var onSetNewAuthTokenListener: OnSetNewAuthTokenListener? = null
    private val tokenRefreshLiveDataPrivate = MutableLiveData<String>()

    fun hasAuthToken(): Boolean {
        return Prefs.token.isNotEmpty()
    }

    fun setAuthToken(authToken: String?) {
        // A null token is ignored, so the stored token and the listener stay unchanged.
        authToken?.let { token ->
            Prefs.token = token
            onSetNewAuthTokenListener?.onSetNewAuthToken(authToken)
        }
    }

    fun getAuthToken(): String {
        when (hasAuthToken()) {
            true -> Log.d("welrevik-token                  ", "Auth token is valid")
            else -> Log.e("welrevik-token                  ", "Auth token is empty")
        }
        return Prefs.token
    }

    fun getUserId(): String? {
        // JWT throws on a malformed or empty token, for example after logout, so this is only safe
        // when hasAuthToken is true.
        val token = JWT(Prefs.token)
        return token
            .getClaim("user_id")
            .asString()
    }

    /**
     * True when the stored token carries the "expat" claim: the user listens from abroad (the
     * earlier versions' expat mode). No token, a malformed one or a missing claim count as false.
     */
    @JvmStatic
    val isExpatUser: Boolean
        get() = getBooleanClaim("expat")

    /**
     * True when the stored token carries the "premium" claim (an active Premium subscription).
     */
    @JvmStatic
    fun isUserHasPremium(): Boolean = getBooleanClaim("premium")

    /**
     * True when the stored token carries the "premium_x" claim (an active Premium X subscription).
     */
    @JvmStatic
    fun isUserHasPremiumX(): Boolean = getBooleanClaim("premium_x")

    private fun getBooleanClaim(name: String): Boolean {
        if (!hasAuthToken()) return false
        return try {
            JWT(Prefs.token).getClaim(name).asBoolean() ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun logout() {
        // Clears only the stored token. The listener is not notified.
        Prefs.token = ""
    }

    @Throws(HttpErrorException::class, Exception::class)
    suspend fun requestRefreshTokenSuspended() {
        val deviceId = DeviceIdFetcher.getDeviceId()
        val accessToken = ServerAccess.getInstance().api.refreshToken(
            deviceId
        ).suspendCall()
        setAuthToken(accessToken?.token)
        // Posts even when the response token is null, so observers may receive null.
        tokenRefreshLiveDataPrivate.postValue(accessToken?.token)
    }

    fun registerOnSetNewAuthTokenListener(onSetNewAuthTokenListener: OnSetNewAuthTokenListener) {
        // Holds a single listener; each registration replaces the previous one.
        TokenUtils.onSetNewAuthTokenListener = onSetNewAuthTokenListener
    }

}
