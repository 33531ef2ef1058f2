/*
 * Loads the profile from UserRepository inside viewModelScope and publishes the progress as
 * LegacyResult values on userProfileLiveData. Loading is posted first, then Success with the
 * profile or Error with an exception.
 */
package com.quanovia.quanovia.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.michaelbull.result.annotation.UnsafeResultErrorAccess
import com.github.michaelbull.result.annotation.UnsafeResultValueAccess
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.model.LegacyResult
import com.quanovia.quanovia.data.model.error
import com.quanovia.quanovia.data.model.loading
import com.quanovia.quanovia.data.model.success
import com.quanovia.quanovia.domain.entities.Profile
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogProfileFetchFailure
import kotlinx.coroutines.launch

class SettingsScreenViewModel : ViewModel() {

    /**
     * Values arrive through postValue, and LiveData keeps only the latest posted value until the
     * main thread applies it, so an observer may miss Loading when the result follows quickly.
     */
    val userProfileLiveData = MutableLiveData<LegacyResult<Profile>>()

    /**
     * The opt-in allows reading result.value and result.error directly; each is read only on the
     * branch where isOk shows it is present.
     */
    @OptIn(UnsafeResultValueAccess::class, UnsafeResultErrorAccess::class)
    fun loadUserProfile() {
        viewModelScope.launch {
            userProfileLiveData.postValue(loading())
            try {
                val result = UserRepository.getProfile()
                if (result.isOk) {
                    userProfileLiveData.postValue(success(result.value))
                } else {
                    val error = result.error
                    Log.e("welrevik-profile                ", "Error loading user profile: $error")
                    // A failed result is wrapped in a new Exception carrying the error's text, so
                    // the observer sees the same Error shape as for a thrown exception; only the
                    // thrown path records LogProfileFetchFailure.
                    userProfileLiveData.postValue(com.quanovia.quanovia.data.model.error(Exception("Error loading user profile: $error")))
                }
            } catch (ex: Exception) {
                Log.e("welrevik-profile                ", "Error loading user profile: $ex")
                com.quanovia.quanovia.logging.Log.record(LogProfileFetchFailure())
                // Posting Error makes SettingsActivity hide its spinner.
                userProfileLiveData.postValue(error(ex))
            }
        }
    }

}
