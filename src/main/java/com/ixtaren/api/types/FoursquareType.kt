package com.ixtaren.api.types

/**
 * Marker for the types the SDK receives from its server and hands to the host app.
 */
interface FoursquareType
