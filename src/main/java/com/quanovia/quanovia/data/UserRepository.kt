/*
 * Keeps the user's profile in memory and loads it from the server on demand. getProfile first
 * polls while another request is in flight, then, under a mutex, returns the cached profile or
 * enqueues a callback-based API call whose reply reaches the coroutine through a
 * CompletableDeferred and is mapped to a GetProfileError. Subscription status comes from token
 * claims through TokenUtils, not from the profile. clear drops the cache so the next getProfile
 * goes to the API.
 */
package com.quanovia.quanovia.data

import androidx.lifecycle.LiveData
import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.responses.ProfileResult
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.domain.entities.Profile
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.TokenUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Response

object UserRepository {
    /**
     * Set only by a 200 reply that has a body while try-now mode is off; cleared by clear.
     */
    private var cachedProfile: Profile? = null
    private val cacheMutex = Mutex()
    /**
     * True from just before the request is enqueued until its reply or cancellation; getProfile
     * polls it before taking the mutex.
     */
    private var isWaitingForRequestReply = AtomicBoolean(false)

    /**
     * Mapping: 401 gives InvalidToken, 404 gives UnknownUser, a transport failure gives
     * NetworkError, and any other code, or a 200 with no body, gives ServerError.
     */
    sealed class GetProfileError {
        object InvalidToken : GetProfileError()
        object NetworkError : GetProfileError()
        object UnknownUser : GetProfileError()
        object ServerError : GetProfileError()
    }

    /**
     * Whether the user holds a Premium (or Premium X) subscription: read from the token's claims
     * each time an observer starts watching, so a screen opened after a new token sees it.
     */
    val userPremiumSubscriptionObservable: LiveData<Boolean> = TokenClaimLiveData { TokenUtils.isUserHasPremium() }
    val userPremiumXSubscriptionObservable: LiveData<Boolean> = TokenClaimLiveData { TokenUtils.isUserHasPremiumX() }

    @JvmStatic
    val userHasPremiumSubscription: Boolean
        get() = TokenUtils.isUserHasPremium()

    /**
     * The value is set only in onActive, so an observer that stays active keeps the old value
     * until observers go inactive and return.
     */
    private class TokenClaimLiveData(private val claim: () -> Boolean) : LiveData<Boolean>() {
        override fun onActive() {
            value = claim()
        }
    }

    fun clear() {
        Log.d("welrevik-profile                ", "Clearing cached user profile")
        cachedProfile = null
    }

    fun getCachedProfile(): Profile? {
        Log.d("welrevik-profile                ", "    Getting cached user profile explicitly")
        return cachedProfile
    }

    /**
     * Callers queued on the mutex get the cached profile once the first fetch stores it; in
     * try-now mode each call fetches again.
     */
    suspend fun getProfile(): Result<Profile, GetProfileError> {
        Log.i("welrevik-profile                ", "Fetching user profile")

        // wait until a pending profile request has been answered to prevent simultaneous profile fetches
        while (isWaitingForRequestReply.get()) {
            delay(100)
        }

        // The mutex is held across the whole network wait, so concurrent callers cannot start a
        // second request.
        cacheMutex.withLock {
            val profile = cachedProfile
            if (profile == null) {
                Log.d("welrevik-profile                ", "    Fetching user profile from API")

                // Set before enqueue so callers arriving during the request park in the poll loop
                // instead of queuing on the mutex.
                isWaitingForRequestReply.set(true)
                val resultDeferred = CompletableDeferred<Result<Profile, GetProfileError>>()
                ServerAccess.getInstance().api.getProfile().enqueue(object : Callback<ProfileResult>() {
                    override fun success(result: ProfileResult?, response: Response<ProfileResult>?) {
                        if (response?.code() == 200) {
                            val resultNonNull = response?.body()
                            if (resultNonNull != null) {
                                Log.d("welrevik-profile                ", "    Fetched user profile from API")

                                // In try-now mode the profile is returned but never stored, so
                                // cachedProfile stays null.
                                if (!Prefs.isTryNowMode) {
                                    cacheProfile(resultNonNull)
                                }
                                resultDeferred.complete(Ok(resultNonNull.toDomain()))
                            } else {
                                resultDeferred.complete(Err(GetProfileError.ServerError))
                            }
                        } else {
                            // For example, a 404 reply completes the deferred with UnknownUser and
                            // the cache stays unchanged.
                            if (response?.code() == 401) {
                                resultDeferred.complete(Err(GetProfileError.InvalidToken))
                            } else if (response?.code() == 404) {
                                resultDeferred.complete(Err(GetProfileError.UnknownUser))
                            } else {
                                resultDeferred.complete(Err(GetProfileError.ServerError))
                            }
                        }
                    }

                    // Any CallError, whatever its cause, is reported as NetworkError.
                    override fun failure(callError: CallError) {
                        resultDeferred.complete(Err(GetProfileError.NetworkError))
                    }
                })

                // await suspends until one of the callbacks completes the deferred.
                val result = try {
                    resultDeferred.await()
                } finally {
                    // Cleared after the reply or on cancellation, so callers spinning in the wait
                    // loop above stay parked for the full request.
                    isWaitingForRequestReply.set(false)
                }
                return result
            } else {
                Log.d("welrevik-profile                ", "    Fetching user profile from cache")

                return Ok(profile)
            }
        }
    }

    /**
     * A null argument would clear the cache.
     */
    private fun cacheProfile(newProfile: ProfileResult?) {
        Log.d("welrevik-profile                ", "    Caching user profile")
        cachedProfile = newProfile?.toDomain()
    }

    /**
     * Each null field becomes an empty string, so Profile never receives null.
     */
    private fun ProfileResult.toDomain(): Profile {
        return Profile(
            email = email ?: "",
            birthDate = birthDate ?: "",
            firstName = firstName ?: "",
            lastName = lastName ?: ""
        )
    }
}
