/*
 * Decides whether a visit should raise a notification, using a notification configuration that is
 * either loaded from a cached file or passed in. Whenever a configuration is set it is expanded
 * into a flat list of triggers. shouldNotify then applies the exit and home/work switches and
 * matches the visit's venue and confidence against that list. updateConfig swaps the
 * configuration, rebuilds the triggers and writes it back to the same cached file the context
 * constructor reads.
 */
package com.ixtaren.internal.notifications

import android.content.Context

import com.ixtaren.internal.api.types.NotificationConfig
import com.ixtaren.internal.util.CachedFileUtil
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.Trigger
import com.ixtaren.pilgrim.TriggerPlaceType
import com.ixtaren.pilgrim.Visit
import com.google.gson.reflect.TypeToken

class NotificationConfigHandler {

    /**
     * Both constructors set this through setConfig before any other member reads it.
     */
    private lateinit var config: NotificationConfig
    /**
     * Derived from config by rebuildTriggers, so it must be rebuilt whenever config changes.
     */
    private var triggers: List<Trigger> = emptyList()

    constructor(context: Context) {
        // Falls back to a default NotificationConfig when loading yields null, so the handler
        // always has a configuration.
        setConfig(CachedFileUtil.load<NotificationConfig>(
            context,
            "cbh.json",
            0,
            TypeToken.get(NotificationConfig::class.java),
            false) ?: NotificationConfig())
    }

    constructor(config: NotificationConfig) {
        setConfig(config)
    }

    private fun setConfig(config: NotificationConfig) {
        this.config = config
        rebuildTriggers()
    }

    fun shouldNotify(visit: Visit): Boolean {
        return shouldNotify(visit, config, triggers)
    }

    /**
     * Reads only its arguments, never the fields. Departed visits are rejected first when exit
     * notifications are off, even at home or work.
     */
    internal fun shouldNotify(visit: Visit, config: NotificationConfig, triggers: List<Trigger>): Boolean {
        if (!config.shouldNotifyOnExit() && visit.hasDeparted()) {
            return false
        }

        val type = visit.type
        // A home or work visit whose switch is off is not rejected here; it falls through to the
        // trigger check.
        if (type.isHomeOrWork) {
            if (type == LocationType.HOME && config.shouldNotifyAtHome()) {
                return true
            } else if (type == LocationType.WORK && config.shouldNotifyAtWork()) {
                return true
            }
        }

        var willNotify: Boolean = false
        // Once a trigger matches, the flag stays true, so the result is true if any trigger
        // matches; an empty list yields false.
        for (trigger in triggers) {
            if (willNotify || trigger.matches(visit.venue, visit.confidence)) {
                willNotify = true
            }
        }

        return willNotify
    }

    /**
     * Use this method to update existing notification configuration in real time while Pilgrim is running
     */
    fun updateConfig(context: Context, config: NotificationConfig) {
        this.config = config
        rebuildTriggers()
        // The configuration is saved only after the triggers are rebuilt, so in-memory matching
        // has already changed even if saving throws.
        CachedFileUtil.save(context, "cbh.json", 0, this.config, TypeToken.get(NotificationConfig::class.java))
    }

    private fun rebuildTriggers() {
        //empty triggers
        val triggers = config.getTriggers()
        // With no configured triggers, a single ALL trigger with minimum confidence MEDIUM is
        // used, so matching does not depend on any ids.
        if (triggers.isEmpty()) {
            this.triggers = listOf(Trigger.Builder()
                    .type(TriggerPlaceType.ALL)
                    .minConfidence(Confidence.MEDIUM)
                    .build())
        } else {
            val list = mutableListOf<Trigger>()
            // Each entry expands to one trigger per id, all with that entry's minimum confidence;
            // an entry with two category ids and one venue id yields three triggers.
            for (t in triggers) {
                val builder = Trigger.Builder()
                        .minConfidence(Confidence.fromString(t.getMinConfidence()))

                if (t.getCategoryIds() != null) {
                    val b = builder.type(TriggerPlaceType.CATEGORY)
                    for (cat in t.getCategoryIds()!!) {
                        list.add(b.id(cat).build())
                    }
                }

                if (t.getChainIds() != null) {
                    val b = builder.type(TriggerPlaceType.CHAIN)
                    for (chain in t.getChainIds()!!) {
                        list.add(b.id(chain).build())
                    }
                }

                if (t.getVenueIds() != null) {
                    val b = builder.type(TriggerPlaceType.PLACE)
                    for (venue in t.getVenueIds()!!) {
                        list.add(b.id(venue).build())
                    }
                }

                // An entry becomes an ALL trigger only when all three id lists are null; an empty
                // but non-null list adds nothing, so such an entry contributes no trigger.
                if (t.getCategoryIds() == null && t.getVenueIds() == null && t.getChainIds() == null) {
                    list.add(builder.type(TriggerPlaceType.ALL).build())
                }
            }

            this.triggers = list.toList()
        }
    }

    companion object
}
