/*
 * Sends authentication requests to the server API and stores the session token that each sign-in
 * returns. Callers reach the single shared instance through the companion's lazily created getter.
 * Every method builds a request object, adds the device id except for password reset, and awaits
 * the call with suspendCall. The four sign-in and register paths then save the returned token with
 * TokenUtils before handing back the result, and throw MissingTokenFromServerException when the
 * response lacks one.
 */
package com.quanovia.quanovia.data.network

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.requests.EmailLogin
import com.quanovia.quanovia.data.model.api.requests.EmailRegister
import com.quanovia.quanovia.data.model.api.requests.FacebookLogin
import com.quanovia.quanovia.data.model.api.requests.ForgotPassword
import com.quanovia.quanovia.data.model.api.requests.TrialSignIn
import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult
import com.quanovia.quanovia.data.model.api.responses.LoginResult
import com.quanovia.quanovia.data.model.api.responses.RegisterResult
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.DeviceIdFetcher
import com.quanovia.quanovia.utils.TokenUtils

class AuthRepositoryImpl : AuthRepository {
    companion object {
        // Singleton instance
        @Volatile private var mInstance: AuthRepositoryImpl? = null

        @JvmStatic
        val instance: AuthRepository
            get() {
                // Double-checked locking: the unlocked read skips synchronization once the
                // instance exists, and @Volatile makes another thread see the fully published
                // reference.
                return mInstance ?: synchronized(this) {
                    // Reads again under the lock so that two threads which both saw null do not
                    // each build an instance.
                    mInstance ?: AuthRepositoryImpl().also { mInstance = it }
                }
            }
    }

    @Throws(MissingTokenFromServerException::class)
    override suspend fun trialSignIn(referrerUserId: String?): LoginResult {
        Log.i("welrevik-auth                   ", "Sending login (trial) request to API")
        // The device id is fetched on every call rather than cached here, then sent in the request
        // body.
        val deviceId = DeviceIdFetcher.getDeviceId()
        val call = ServerAccess.getInstance().api.trialSignIn(TrialSignIn(deviceId, referrerUserId))
        val result = call.suspendCall()

        // Get the token and save it
        result.token?.let { TokenUtils.setAuthToken(it) }
                // We should always have a token if the request succeeded
                ?: throw MissingTokenFromServerException()
        // This is reached only after the token has been stored, so a returned result always means
        // TokenUtils holds its token.
        return result
    }

    @Throws(MissingTokenFromServerException::class)
    override suspend fun emailLogin(email: String, password: String): LoginResult {
        Log.i("welrevik-auth                   ", "Sending login (email) request to API")
        Log.d("welrevik-auth                   ", "    email: $email")
        val deviceId = DeviceIdFetcher.getDeviceId()
        val call = ServerAccess.getInstance().api.emailLogin(EmailLogin(deviceId, email, password))
        val result = call.suspendCall()

        // Get the token and save it
        result.token?.let { TokenUtils.setAuthToken(it) }
            // We should always have a token if the request succeeded
            ?: throw MissingTokenFromServerException()
        return result
    }

    @Throws(MissingTokenFromServerException::class)
    override suspend fun facebookLogin(facebookToken: String): LoginResult {
        val deviceId = DeviceIdFetcher.getDeviceId()
        // FacebookLogin takes the token before the device id, the reverse of the order the other
        // request types use.
        val call = ServerAccess.getInstance().api.facebookLogin(FacebookLogin(facebookToken, deviceId))
        val result = call.suspendCall()

        // Get the token and save it
        result.token?.let { TokenUtils.setAuthToken(it) }
            // We should always have a token if the request succeeded
            ?: throw MissingTokenFromServerException()
        return result
    }

    @Throws(MissingTokenFromServerException::class)
    override suspend fun emailRegister(email: String, password: String, ageRange: String?, gender: String?): RegisterResult {
        Log.i("welrevik-auth                   ", "Sending register request to API")
        Log.d("welrevik-auth                   ", "    email: $email")
        val deviceId = DeviceIdFetcher.getDeviceId()
        // ageRange and gender are passed through unchanged, including null.
        val call = ServerAccess.getInstance().api.emailRegister(EmailRegister(deviceId, email, password, ageRange, gender))
        val result = call.suspendCall()

        // Get the token and save it
        result.token?.let { TokenUtils.setAuthToken(it) }
            // We should always have a token if the request succeeded
            ?: throw MissingTokenFromServerException()
        // The register response's token is saved exactly as a login token is.
        return result
    }

    /**
     * Sends only the email: no device id is attached and no token is read or stored, so nothing
     * here throws MissingTokenFromServerException.
     */
    override suspend fun forgotPassword(email: String): ForgotPasswordResult {
        Log.i("welrevik-auth                   ", "Sending forgot password request to API")
        Log.d("welrevik-auth                   ", "    email: $email")
        val call = ServerAccess.getInstance().api.forgotPassword(ForgotPassword(email))
        return call.suspendCall()
    }
}
