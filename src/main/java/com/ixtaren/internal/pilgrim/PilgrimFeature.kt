package com.ixtaren.internal.pilgrim

import android.content.Context

/**
 * A part of the engine that reacts to what the engine processes. A disabled feature is skipped.
 */
internal interface PilgrimFeature {
    val isEnabled: Boolean

    fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServiceContainer.PilgrimServices)

    /** Called when the server changed the SDK settings. */
    fun onSdkConfigurationChanged()

    /** Drops the feature's stored state, e.g. on logout. */
    fun clear(context: Context)
}
