/*
 * Declares the authentication operations as suspend functions: four sign-in or sign-up paths
 * return a result carrying a session token and declare MissingTokenFromServerException, while
 * password reset only reports its outcome.
 */
package com.quanovia.quanovia.data.network

import com.quanovia.quanovia.data.model.api.responses.ForgotPasswordResult
import com.quanovia.quanovia.data.model.api.responses.LoginResult
import com.quanovia.quanovia.data.model.api.responses.RegisterResult

interface AuthRepository {
    @Throws(MissingTokenFromServerException::class)
    suspend fun trialSignIn(referrerUserId: String?): LoginResult
    @Throws(MissingTokenFromServerException::class)
    suspend fun emailLogin(email: String, password: String): LoginResult
    @Throws(MissingTokenFromServerException::class)
    suspend fun facebookLogin(facebookToken: String): LoginResult
    @Throws(MissingTokenFromServerException::class)
    suspend fun emailRegister(email: String, password: String, ageRange: String?, gender: String?): RegisterResult
    /**
     * This is the only operation with no declared token exception.
     */
    suspend fun forgotPassword(email: String): ForgotPasswordResult
}
