/*
 * Outcome of a detection attempt, made Parcelable so it can travel in a Bundle or Intent: two
 * flags, optional playing parameters and an optional failure reason.
 */
package com.quanovia.quanovia.detection

import android.os.Parcelable
import com.quanovia.quanovia.streaming.PlayingParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class DetectingActivityResult(var detectionSuccess: Boolean,
                                   var showNotDetectedDialog: Boolean,
                                   var params: PlayingParams?,
                                   var failureReason: String?) : Parcelable
